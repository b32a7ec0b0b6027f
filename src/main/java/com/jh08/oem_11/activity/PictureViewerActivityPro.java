/*
 * Shows one camera's local snapshot files and camera-side recorded events in a sticky-header grid,
 * grouped by day, month or year, and lets the user open, delete, play back or download them.
 * onCreate finds the matching MyCamera and DeviceInfo in FragmentMainActivity's lists.
 * GetPictureThread then loads the picture folder into list_picture and list_album, groups it with
 * initData(int) and posts message 138. The handler for 138 shows the grid and asks the camera for
 * its event list. IRegisterIOTCListener callbacks arrive on camera threads and are re-posted to
 * the handler, so replies such as 2132 (event list) and 795 (record commands) change the shared
 * lists and views on the main thread. After each regroup, initData(int) has rebuilt mediaList,
 * newList_times and headCountList from list_album, and the code passes those three to
 * gridViewAdapter.setData.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.adapter.GridViewAdapterTest;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MediasData;
import com.jh08.bean.MyCamera;
import com.jh08.bean.StorageInfo;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView.OnHeaderClickListener;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class PictureViewerActivityPro extends Activity implements IRegisterIOTCListener {
	
	/**
	 * One notification id shared by setUpNotification and the 10000, 10001 and 10002 handler
	 * cases, so each post replaces the same download notification instead of adding a new one.
	 */
	private static final int NOTIFY_ID = 0;
	private NotificationManager   mNotificationManager;
	/**
	 * Incremented for each 10000 progress message and only written to the log.
	 */
	private int progressCount=0;
	
	/**
	 * A download starts only when free space exceeds videoSize plus this 10 MiB margin (10,485,760
	 * bytes); for example, a 50,000,000-byte video needs more than 60,485,760 bytes free.
	 */
	private static long        SDHEADSPACE = (10*1024*1024);
	private Notification mNotification;
	
	/**
	 * mMediaState is read by the 795 reply: command 16 acts only in MEDIA_STATE_OPENING and then
	 * moves to MEDIA_STATE_PLAYING, and command 1 moves it back to MEDIA_STATE_STOPPED.
	 */
	private final int MEDIA_STATE_STOPPED = 0;
	private final int MEDIA_STATE_PLAYING = 1;
	private final int MEDIA_STATE_PAUSED  = 2;
	private final int MEDIA_STATE_OPENING = 3;
	private int mMediaState = MEDIA_STATE_STOPPED;
	/**
	 * -1 means no playback channel is open; command 16 sets it to the channel number (0..31) the
	 * camera returned, and command 1 and onDestroy reset it to -1.
	 */
	private int mPlaybackChannel = -1;
	/**
	 * Static, so the camera chosen by the last onCreate stays visible to other classes and to
	 * later instances; it is only replaced when both UID and UUID match an entry.
	 */
	public static MyCamera mCamera;
	/**
	 * Value 99, used as the message code when receiveFrameInfo forwards stream statistics for the
	 * playback channel.
	 */
	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 0x63;
	/**
	 * Camera channel from the "camera_channel" extra; it is passed in every IOCtrl request this
	 * activity builds.
	 */
	private int mCameraChannel;

	
	
	
	/**
	 * initData(int) assigns newList_times a new list object, so the adapter's constructor-time
	 * reference goes stale; that is why each regroup passes the current lists again through
	 * setData.
	 */
	private GridViewAdapterTest gridViewAdapter;
	private Button select,delete;
	private StickyGridHeadersGridView gv;
	private String devUID,devUUID;
	private String mViewAcc;
	private String mViewPwd;
	private String imagesPath;
 
	private Context context;
    private DeviceInfo mDevice;
    
	private TextView txtNoContent;
	private Button txtReacquire;
	private LinearLayout bottom,main,noContentTips,allLin;
	
	/**
	 * The three select-button labels, indexed by selectID 0, 1 and 2.
	 */
	private String[] temp;
	
	
	private String fileName,view_acc,view_pwd,clickName;
 	
	private AnimationDrawable animationDrawable;
	private LinearLayout loading;
 	/**
 	 * Grouping level for initData(int): 0 groups by the full time string, 1 by its first 6
 	 * characters, 2 by its first 4. The select button raises it by one, and header or item taps
 	 * lower it by one.
 	 */
 	private int selectID = 0;
	/**
	 * True from searchEventList until a 2132 reply carries end flag 1 or the 15-second timer
	 * fires.
	 */
	private Boolean mIsSearchingEvent = false;
	private int mPosition = 0;
	/**
	 * Set by whichever comes first, the first 2132 reply or the search timer, so the other one
	 * skips its loading and empty-state handling; the re-acquire button resets it.
	 */
	private boolean isTimeout = false;
	/**
	 * Passed as the offset argument to DateUtils and STimeDay.getTimeInMillis2 wherever this class
	 * formats an item's time.
	 */
	private String currentOffset;
	/**
	 * Writable storage volumes found by reflection when command 16 opens a download, each tagged
	 * with whether it is removable.
	 */
	private ArrayList<StorageInfo> storagges=new ArrayList<StorageInfo>();
	/**
	 * Scratch bucket for one group key in initData(int); a new list is created for each key, so
	 * map_all keeps a separate list per key.
	 */
	private ArrayList<MediasData> list_days;
  	/**
  	 * list_manual holds camera records (type 1) built from 2132 replies, list_picture holds local
  	 * files (type 0), and list_album is their concatenation, pictures first, which initData(int)
  	 * groups.
  	 */
  	private ArrayList<MediasData> list_manual=new ArrayList<MediasData>();
 	private ArrayList<MediasData> list_picture=new ArrayList<MediasData>();
    private ArrayList<MediasData> list_album=new ArrayList<MediasData>();
 	// 仅仅作用于循环去重，list中必包含所有时间
 	private ArrayList<String> list_times=new ArrayList<String>(); 
 	/**
 	 * After initData(int), the distinct group keys in descending string order; index i here is the
 	 * header index used in headCountList.
 	 */
 	private ArrayList<String> newList_times=new ArrayList<String>(); 
 	// 对newList_times进行排序做铺垫用
 	private ArrayList<String> temp_list=new ArrayList<String>(); 
 	// 用于存放list_album所有数据
 	private HashMap<String, ArrayList<MediasData>> map_all=new HashMap<String, ArrayList<MediasData>>();
 	// 继续丰富其功能，灵活调度
 	private ArrayList<MediasData> mediaList=new ArrayList<MediasData>();
 	/**
 	 * Maps header index to the number of mediaList items under that header, for example {0:2, 1:1}
 	 * for groups of two and one items.
 	 */
 	private HashMap<Integer, Integer> headCountList=new HashMap<Integer,Integer>();
 	private ArrayList<String> timeList=new ArrayList<String>();
 	
 	private GetPictureThread getPictureThread;
 	
 	// dialog
 	private ProgressDialog customProgressDialog;
 	/**
 	 * Confirmation dialog shown by showDeleteDialog; it is recreated on each long press.
 	 */
 	private ProgressDialog deletePistureDialog;
 	private ProgressDialog downloadDialog;
 	
 	
    /**
     * Set by the delete button; while true, item taps toggle selection instead of opening items,
     * and long presses do nothing.
     */
    private boolean isBatchDelete = false;
 	
 	/**
 	 * mediaList index of a camera record whose delete request was sent; the 795 reply with command
 	 * 257 uses it to remove the matching entry from list_manual.
 	 */
 	private int deletePosition = -1;

 	private AVIOCTRLDEFs.STimeDay mEvtTime2;
    
    /**
     * Static and synchronized; it holds the EventInfo records parsed from the latest 2132 reply.
     * It is cleared for each reply and by the re-acquire button, and sorted newest first before
     * MediasData items are built from it.
     */
    public static List<EventInfo>	list = Collections.synchronizedList(new ArrayList<EventInfo>());
 
	/**
	 * Size of the last non-null frame received on the playback channel, written by
	 * receiveFrameData on the camera's callback thread.
	 */
	private int mVideoWidth,mVideoHeight;
	
	/**
	 * Read from the last four bytes of each 795 reply; used for the free-space check and as the
	 * denominator of the progress percentage.
	 */
	private int videoSize;
	
	/**
	 * Reads the camera identity and credentials from the extras, then links mCamera and mDevice by
	 * a case-insensitive match on both UID and UUID. Without extras, both IDs stay null and
	 * neither loop matches. initView must run before initData() because initData() writes the
	 * select button's text and starts the loader whose 138 message uses the views and the adapter;
	 * initEventList runs last, once every listener target exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.grid_view_time_line_test);
		
		MyApplication.getInstance().addActivity(this);
		
		context=PictureViewerActivityPro.this;

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			devUID = bundle.getString("dev_uid");
			devUUID = bundle.getString("dev_uuid");
			view_acc = bundle.getString("view_acc");
			view_pwd = bundle.getString("view_pwd");
			mCameraChannel = bundle.getInt("camera_channel");
		}
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			
			if (devUUID != null && devUID != null) {
				if (devUUID.equalsIgnoreCase(camera.getUUID()) && devUID.equalsIgnoreCase(camera.getUID())) {
					mCamera = camera;
					// Registration makes this activity receive the camera's callbacks; onPause
					// removes it and onResume adds it back.
					mCamera.registerIOTCListener(this);
					break;
				}
			}
		}
		
		for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
			if (devUUID != null && devUID != null) {
				if (devUUID.equalsIgnoreCase(dev.UUID) && devUID.equalsIgnoreCase(dev.UID)) {
					mDevice = dev;
					break;
				}
			}
		}
		
 		initView();
		initData();
		
		initEventList();
 	}
	
	
	/**
	 * Sets the label for selectID 0 and starts GetPictureThread. The thread ends by posting 138,
	 * which finishes setup on the main thread. This no-argument overload differs from
	 * initData(int), which only regroups.
	 */
	private void initData() {
		temp=new String[]{getResources().getString(R.string.txtSchedule),getResources().getString(R.string.txtConcentrate),getResources().getString(R.string.txtYear)};
		
		select.setText(temp[0].toString());
		
		getPictureThread=new GetPictureThread();
		getPictureThread.start();
 	}
	
	/**
	 * Looks up the views and hides the grid's container, the bottom bar and the re-acquire button,
	 * leaving only the loading animation visible until 138 and the event search reveal content.
	 */
	private void initView(){
		
		mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		
		gv=(StickyGridHeadersGridView)findViewById(R.id.sgv);
		select=(Button)findViewById(R.id.select);
		delete=(Button)findViewById(R.id.delete);
		
		gridViewAdapter=new GridViewAdapterTest(context,this,mediaList,headCountList,newList_times,selectID);
		gv.setAdapter(gridViewAdapter);
		
		txtReacquire=(Button)findViewById(R.id.txtReacquire);
		txtReacquire.setVisibility(View.GONE);
		txtNoContent=(TextView)findViewById(R.id.txtNoContent);
		bottom=(LinearLayout)findViewById(R.id.bottom);
		bottom.setVisibility(View.GONE);
		main=(LinearLayout)findViewById(R.id.main);
		main.setVisibility(View.GONE);
		noContentTips=(LinearLayout)findViewById(R.id.noContentTips);
		allLin=(LinearLayout)findViewById(R.id.allLin);
		
		Calendar calendar = Calendar.getInstance();  
		calendar.setTime(new Date());
		calendar.add(Calendar.MINUTE, -7200);
		
		
		loading=(LinearLayout)findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		
		ImageView imageView=(ImageView)findViewById(R.id.img);
		// The cast requires the ImageView's background in the layout to be an AnimationDrawable;
		// onDestroy stops it.
		animationDrawable=(AnimationDrawable)imageView.getBackground();
		animationDrawable.start();
	}
	
	/**
	 * Column width is (screen width in dp minus 20) divided by 4, 7 or 15 columns for selectID 0,
	 * 1 or 2, converted back to pixels. For example, a 360 dp wide screen at selectID 0 gets
	 * (360-20)/4 = 85 dp columns. Any other selectID leaves the grid unchanged.
	 */
	private void setGridViewItemWidth(int selectID){
		DisplayMetrics dm=new DisplayMetrics();
 		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width= dm.widthPixels;
		int height = dm.heightPixels;
		
		if(selectID==0){
			gv.setColumnWidth((MyUtils.dip2px(context, (MyUtils.px2dip(context, width)-20)/4)));
			gv.setHorizontalSpacing(MyUtils.dip2px(context, 5));
			gv.setVerticalSpacing(MyUtils.dip2px(context, 5));
		}
		if(selectID==1){
			gv.setColumnWidth((MyUtils.dip2px(context, (MyUtils.px2dip(context, width)-20)/7)));
			gv.setHorizontalSpacing(MyUtils.dip2px(context, 5));
			gv.setVerticalSpacing(MyUtils.dip2px(context, 5));
		}
		if(selectID==2){
			gv.setColumnWidth((MyUtils.dip2px(context, (MyUtils.px2dip(context, width)-20)/15)));
			gv.setHorizontalSpacing(MyUtils.dip2px(context, 5));
			gv.setVerticalSpacing(MyUtils.dip2px(context, 5));
		}
	}
	
	
    /**
     * Needed because onPause unregisters the listener; without this, camera replies after
     * returning from another activity would not reach this one.
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	if (mCamera != null) {
    		mCamera.registerIOTCListener(this);
    	}
    }
	
	private void initEventList(){
		gv.setOnHeaderClickListener(headerClickListener);
		gv.setOnItemClickListener(itemClickListener);
		gv.setOnItemLongClickListener(itemLongClickListener);
		gv.setOnScrollListener(onScrollListener);

		select.setOnClickListener(onClickListener);
		delete.setOnClickListener(onClickListener);
		txtReacquire.setOnClickListener(onClickListener);
		
		
	}
	
	// gridview  上下滚动监听器
	private OnScrollListener onScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// State 0 is AbsListView's idle state, so mPosition records where a scroll came to
			// rest.
			if (scrollState == 0) {
				mPosition = gv.getFirstVisiblePosition();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};
	
	
	/**
	 * Returning true consumes the long press, so no item click follows it. Local pictures (type 0)
	 * can always be offered for deletion, while camera records are offered only when the
	 * CustomAppUtils check passes.
	 */
	private OnItemLongClickListener itemLongClickListener=new OnItemLongClickListener() {

		@Override
		public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int postion, long arg3) {
			if(mediaList!=null){
				if (!isBatchDelete) {
					if (CustomAppUtils.isWattioCustom(PictureViewerActivityPro.this)) {
						// 长按删除提示弹窗	
						showDeleteDialog(postion);
					} else {
						if (mediaList.get(postion).getTypeID() == 0) {
							// 长按删除提示弹窗	
							showDeleteDialog(postion);
						}
					}
				}
					
			}
			return true;
		}
		
	};
	
	/**
	 * A header tap steps one level finer (year to month to day), regroups and redraws; at day
	 * level it does nothing.
	 */
	private OnHeaderClickListener headerClickListener=new OnHeaderClickListener(){

		@Override
		public void onHeaderClick(AdapterView<?> parent, View view, long id) {
			if(selectID>0){
					selectID--;
		        	select.setText(temp[selectID].toString());
		        	
		        	initData(selectID);
		 			setGridViewItemWidth(selectID);
					gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
	
	 		}
			
		}
		
	};
	
	
	
	/**
	 * In batch-delete mode a tap toggles the item's selection. Otherwise, at month or year level a
	 * tap zooms in one level like a header tap. At day level it opens a local picture in
	 * PhotoViewerActivity, or plays a camera record only when its EventStatus is 2.
	 */
	private OnItemClickListener itemClickListener=new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

			if (isBatchDelete) {
				if (mediaList.get(position).isSelected()) {
					mediaList.get(position).setSelected(false);
				} else {
					mediaList.get(position).setSelected(true);
				}
				gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);

			} else {
				if(selectID>0){
					selectID--;
		        	select.setText(temp[selectID].toString());
		        	
		        	initData(selectID);
		 			setGridViewItemWidth(selectID);
					gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
						
				}else{
					if(mediaList.get(position).getTypeID()==0){
						// 跳转照片仓库
						Intent smsIntent = new Intent(PictureViewerActivityPro.this,PhotoViewerActivity.class);
						String filename=mediaList.get(position).getUri();
						smsIntent.putExtra("filename", filename);
						 
						PictureViewerActivityPro.this.startActivity(smsIntent);
						
					}else{
						if (mediaList.size() == 0 || mediaList.size() < position || position < 0) {
							
						} else {
							if (mediaList.get(position).getEventStatus()==2) {
								// isConformNetWork codes: 4 shows the no-network toast (147), 0
								// shows toast 145, 3 asks for confirmation first, and 1 plays at
								// once.
								if (isConformNetWork() == 4) {
									Message message = handler.obtainMessage();
									message.what = 147;
									handler.sendMessage(message);
								}else if (isConformNetWork() == 0) {
									Message message = handler.obtainMessage();
									message.what = 145;
									handler.sendMessage(message);
								}else if (isConformNetWork() == 3) {
									showProgressDialog(position);
								}else {
									goPlayActivity(position);
								}
							} else {
								Message message = handler.obtainMessage();
								message.what = 148;
								handler.sendMessage(message);
							}
						}
					}
					
				}
			}	
		}
	};
	
	/**
	 * Builds the PlaybackActivity extras: event_type 21 matches the type requested in
	 * searchEventList, event_uuid is a fresh random value on each call, and event_time2 carries
	 * the record's STimeDay bytes. The activity is started for result with request code 0x7e
	 * (126).
	 */
	private void goPlayActivity(int position){
		Bundle bundle = new Bundle();
		bundle.putString("dev_uuid", devUUID);
		bundle.putInt("camera_channel", mCameraChannel);
		bundle.putInt("event_type", 21);
		bundle.putString("event_uuid", UUID.randomUUID().toString());
		bundle.putString("view_acc", view_acc);
		bundle.putString("view_pwd", view_pwd);
		bundle.putByteArray("event_time2", mediaList.get(position).getEvent_time().toByteArray());
		Log.i("bing", "Event_time:"+mediaList.get(position).getEvent_time().toByteArray());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		intent.setClass(context, PlaybackActivity.class);
		startActivityForResult(intent, 0x7e);
	}
	
	/**
	 * The select button steps one level coarser, up to selectID 2. Re-acquire clears the static
	 * event list, interrupts and replaces the loader thread, and resets isTimeout so the next
	 * reply or timer can update the screen again. Delete marks every item for batch deletion and
	 * redraws.
	 */
	private OnClickListener onClickListener=new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.select:
				if(selectID<2){
					selectID++;
					select.setText(temp[selectID].toString());
                    initData(selectID);
					setGridViewItemWidth(selectID);
					gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
				}
				break;
			case R.id.txtReacquire:
				if(list!=null){
					list.clear();
				}
				
				noContentTips.setVisibility(View.GONE);
				loading.setVisibility(View.VISIBLE);
				
				if(getPictureThread!=null){
					getPictureThread.interrupt();
					getPictureThread=null;
				}
				
				isTimeout = false;
				getPictureThread=new GetPictureThread();
				getPictureThread.start();
				
				break;
			//设置批量删除
			case R.id.delete:
				isBatchDelete = true;
				for (int i = 0; i < mediaList.size(); i++) {
					mediaList.get(i).setBatchDelete(true);
				}
				gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
				break;
			default:
				break;
			}
			
		}
	};
	
 	
	
   
    /**
     * One event from a 2132 reply. The constructor used there fills EventType, EventTime,
     * EventStatus and IsRead, leaving uri null and Time at 0, so items built from it carry a null
     * uri.
     */
    public class EventInfo {
    	// 定义事件类型
    	public static final int EVENT_UNREADED = 0;
    	public static final int EVENT_READED = 1;
    	public static final int EVENT_RECORD = 2;
    	
    	/**
    	 * Random per instance and exposed through getUUID; it is not derived from the event's
    	 * content.
    	 */
    	private UUID m_uuid = UUID.randomUUID();
    	
    	public int EventType;
    	public long Time;
    	public int EventStatus;
    	public AVIOCTRLDEFs.STimeDay EventTime;
    	
    	public EventInfo(int eventType, long time, int eventStatus) {
    		EventType = eventType;
    		Time = time;
    		EventStatus = eventStatus;
    	}
    	
    	 /*保存照片的URI*/
    	public String uri;
    	
    	public boolean IsRead;
    	public EventInfo(int eventType, STimeDay eventTime, int eventStatus, boolean isRead) {
    		EventType = eventType;
    		EventTime = eventTime;
    		EventStatus = eventStatus;
    		IsRead = isRead;
    	}
    	
    	public String getUUID() {
    		return m_uuid.toString();
    	}
    }

	
	/**
	 * Confirmation for deleting one item. Cancel only dismisses. For a local picture (type 0), OK
	 * deletes at once. For a camera record, OK sends request 794 with 257 and 21 and the record
	 * time, but only when the CustomAppUtils check passes; the list changes later, when the 795
	 * reply with command 257 arrives.
	 */
	public void showDeleteDialog(final int position) {
		deletePistureDialog = new ProgressDialog(this);
		deletePistureDialog.show();
		deletePistureDialog.setContentView(R.layout.dialog_cancle_and_confirm);
		deletePistureDialog.setCancelable(false);
		deletePistureDialog.setCanceledOnTouchOutside(false);
		TextView dialog_message = (TextView) deletePistureDialog.findViewById(R.id.dialog_message); 

		dialog_message.setText(getResources().getString(R.string.dlgAreYouSureToDeleteThisSnapshot));

		TextView tips = (TextView) deletePistureDialog.findViewById(R.id.tips);
		tips.setVisibility(View.GONE);

		Button cancle = (Button) deletePistureDialog.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.dlgDeleteSnapshotNo));
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePistureDialog.dismiss();
			}
		});

		Button ok = (Button) deletePistureDialog.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.dlgDeleteSnapshotYes));

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deletePistureDialog.dismiss();

				Log.i("bing","EventType:"+mediaList.get(position).getTypeID());
				
				if (mediaList.get(position).getTypeID() == 0) {
					
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The File is built before deleteImageAtPosition because that call
							// removes the entry from mediaList; the path is then handed to the
							// media scanner so other media views drop the deleted file.
							File file=new File(mediaList.get(position).getUri());
							deleteImageAtPosition(position);
							MediaScannerConnection.scanFile(PictureViewerActivityPro.this, new String[] { file.toString() },new String[] { "image/*" }, new MediaScannerConnection.OnScanCompletedListener() {
								@Override
								public void onScanCompleted(String path, Uri uri) {
									
								}
							});
						}
					});
				} else {
					Log.i("bing", "position:" + position);
					Log.i("bing", "sendIOCtrl");
					if (CustomAppUtils.isWattioCustom(PictureViewerActivityPro.this)) {
						PictureViewerActivityPro.mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel,
								257, 21, mediaList.get(position).getEvent_time().toByteArray()));
						Log.i("bing", "Event_time:"+mediaList.get(position).getEvent_time().toByteArray());
						// Remembered so the later 795 command 257 reply knows which mediaList
						// entry was deleted on the camera.
						deletePosition = position;
					}
				} 
			}
		});
	}
	
	// 删除单张图片
	/**
	 *  Returns true if deletion was successful.
	 */
	public final boolean deleteImageAtPosition(int position) {
		// Removes the first entry with the same URI from list_album and from list_picture, deletes
		// the file, then drops the item from mediaList and regroups. The lists change even when
		// the file delete fails; only the return value reports that failure.
		File file = new File(mediaList.get(position).getUri());
		
		for(int i=0;i<list_album.size();i++){
			if(list_album.get(i).getUri().equals(mediaList.get(position).getUri())){
				list_album.remove(i);
				break;
			}
		}
		
		for(int i=0;i<list_picture.size();i++){
			if(mediaList.get(position).getUri().equals(list_picture.get(i).getUri())){
				list_picture.remove(i);
				break;
			}
		}
		boolean f = file.delete();
		mediaList.remove(position);
		
		// initData(int) rebuilds mediaList from list_album, so the list_album removal above is
		// what keeps the item out of the regrouped grid.
		initData(selectID);
		gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
		
		return f;
	}
	
	/**
	 * Shown when isConformNetWork returns 3; OK plays the record through goPlayActivity, and
	 * Cancel only dismisses.
	 */
	public void showProgressDialog(final int position) {
		if (customProgressDialog != null) {
			customProgressDialog = null;
		}
		customProgressDialog = new ProgressDialog(context);
		customProgressDialog.show();
		customProgressDialog.setContentView(R.layout.dialog_cancle_and_confirm);
		customProgressDialog.setCancelable(false);
		customProgressDialog.setCanceledOnTouchOutside(false);
		TextView dialog_message = (TextView) customProgressDialog.findViewById(R.id.dialog_message);
		dialog_message.setText(context.getResources().getString(R.string.txtWifi3GTips));

		Button cancle = (Button) customProgressDialog.findViewById(R.id.cancel);
		cancle.setText(context.getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customProgressDialog.dismiss();
			}
		});

		Button ok = (Button) customProgressDialog.findViewById(R.id.ok);
		ok.setText(context.getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customProgressDialog.dismiss();
				goPlayActivity(position);
			}
		});
	}
	
	
	/**
	 * Returns 4 without any network, and 0 when FragmentMainActivity.NetWorkState is 3. It returns
	 * 1 for state 1 on Wi-Fi or for state 2, and 3 otherwise, for example state 1 while not on
	 * Wi-Fi.
	 */
	public int isConformNetWork() {
		int result = 1;
		if (NetworkUtil.isNetworkAvailable(context)) {
			if (FragmentMainActivity.NetWorkState == 1 && NetworkUtil.isWifi(context)) {
				
			} else if (FragmentMainActivity.NetWorkState == 2 && NetworkUtil.isNetworkAvailable(context)) {
				
			} else if (FragmentMainActivity.NetWorkState == 3) {
				result = 0;
			} else {
				result = 3;
			}
		} else {
			result = 4;
		}
		return result;
	}
	
	/**
	 * Sends request 2131 for events of the given type between startTime and stopTime on
	 * mCameraChannel, and does nothing without a camera. A 15000 ms timer posted on the handler
	 * acts only if no 2132 reply has set isTimeout first. It then ends the search, hides the
	 * loading view, and either shows the empty tips with the re-acquire button and toast -45, or
	 * shows the grid when list_album already has items.
	 */
	private void searchEventList(long startTime, long stopTime, int event) {
		if (mCamera != null) {
			mCamera.sendIOCtrl(0, 2131,
					AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel, startTime, stopTime, (byte) event, (byte) 0));
			mIsSearchingEvent = true;

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (isTimeout == false) {
						isTimeout = true;
						mIsSearchingEvent = false;
						loading.setVisibility(View.GONE);

						// True when list_album is empty (or null), that is, when no local pictures
						// or earlier records are loaded.
						if (null != list_album && list_album.size() == 0 || list_album == null) {
							
							noContentTips.setVisibility(View.VISIBLE);
							txtReacquire.setVisibility(View.VISIBLE);
							txtNoContent.setVisibility(View.GONE);
							allLin.setVisibility(View.GONE);
							
							Message message = handler.obtainMessage();
							message.what = -45;
							handler.sendMessage(message);
							
						}else{
							noContentTips.setVisibility(View.GONE);
							allLin.setVisibility(View.VISIBLE);
						}
					}
				}
			}, 15000);
		}
	}
	
	// 可用空间，按整MB向下取整
	private long getSDCardFreeSize(String path) {
		// Returns 0 whenever external storage is not mounted, whatever path is given. Example:
		// 3,000,000,000 available bytes floor to 2861 MB, which comes back as 2,999,975,936 bytes.
		if (!isSDCardValid()) {
			return 0;
		}
		StatFs statfs = new StatFs(path);
		long nTotalBlocks = statfs.getBlockCount();
		long nBlocSize = statfs.getBlockSize();
		long nAvailaBlock = statfs.getAvailableBlocks();
		long nFreeBlock = statfs.getFreeBlocks();
		long nSDTotalSize = nTotalBlocks * nBlocSize / 1024 / 1024;
		long nSDFreeSize = nAvailaBlock * nBlocSize / 1024 / 1024;
		return 1024 * nSDFreeSize * 1024;
	}
	
	/**
	 * Called on the camera's thread; replies for other cameras are ignored. The payload goes to
	 * the handler with the IOCtrl type as the message code, so all list and view changes happen on
	 * the main thread.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);

			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	} 
	
	private Handler handler = new Handler() {
		// One switch serves camera IOCtrl types (795, 2132), channel and session result codes
		// (10000 to 10002) and local codes (138, 145 to 148, -45). "offset" is filled only by
		// receiveChannelInfo, so other messages read it as 0.
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte [] data = bundle.getByteArray("data");
			int mOffset = bundle.getInt("offset");		
			Intent intent = new Intent();
			
			switch(msg.what){
			// Progress percentage is offset / videoSize * 100, for example 2,500,000 of 10,000,000
			// gives 25. A rate above 100 (including a zero videoSize with a positive offset) skips
			// the view update, but the notification is still re-posted.
			case 10000:
				++progressCount;
				int rate=(int)((mOffset / ((float) videoSize)) * 100);
				Log.i("bing", "i="+progressCount+" , currentOffset="+mOffset+" , rate="+rate);
				if(rate<=100){
					RemoteViews contentview = mNotification.contentView;
					contentview.setTextViewText(R.id.tv_progress,rate+"%");
					contentview.setProgressBar(R.id.progressbar, 100, rate, false);
				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				break;
			// Download finished: the notification becomes auto-cancelling with the default layout
			// and alert defaults chosen by mDevice.EventNotification (1 lights, 0 sound and
			// vibration, otherwise all). The playback channel and download are then stopped, and
			// the value from stopDownLoadRecord is shown, or -1 without a camera.
			case 10001:
				mNotification.flags=Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView=null;
				intent.putExtra("completed", "yes");
				PendingIntent contentIntent_succeed = PendingIntent.getActivity(PictureViewerActivityPro.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);	
				mNotification.setLatestEventInfo(PictureViewerActivityPro.this, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", "\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", contentIntent_succeed);
				if(mDevice.EventNotification == 1) {
					mNotification.defaults = Notification.DEFAULT_LIGHTS;
				} else if(mDevice.EventNotification == 0) {
					mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				} else {
					mNotification.defaults = Notification.DEFAULT_ALL;
				}
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				int offset=-1;
				if(mCamera != null) {
					mCamera.stop(mPlaybackChannel);
					offset=mCamera.stopDownLoadRecord(mPlaybackChannel);	
				}
				Toast.makeText(PictureViewerActivityPro.this, "offset="+offset, Toast.LENGTH_SHORT).show();
				 
				break;
			// Same ending as 10001, apart from the notification texts.
			case 10002:
				mNotification.flags=Notification.FLAG_AUTO_CANCEL;
				mNotification.contentView=null;
				intent.putExtra("completed", "yes");
				PendingIntent contentIntent_fail = PendingIntent.getActivity(PictureViewerActivityPro.this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);	
				if(mDevice.EventNotification == 1) {
					mNotification.defaults = Notification.DEFAULT_LIGHTS;
				} else if(mDevice.EventNotification == 0) {
					mNotification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
				} else {
					mNotification.defaults = Notification.DEFAULT_ALL;
				}
				mNotification.setLatestEventInfo(PictureViewerActivityPro.this, "\ufffd\ufffd\ufffd\ufffd\u02a7\ufffd\ufffd", "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd", contentIntent_fail);
				mNotificationManager.notify(NOTIFY_ID, mNotification);
				 
				int offset1=-1;
				if(mCamera != null) {
					mCamera.stop(mPlaybackChannel);
					offset1=mCamera.stopDownLoadRecord(mPlaybackChannel);
				}
				Toast.makeText(PictureViewerActivityPro.this, "offset="+offset1, Toast.LENGTH_SHORT).show();
				break;
				
            // A reply shorter than 8 bytes is ignored. The command is the little-endian int at
            // byte 0, the result the one at byte 4, and videoSize comes from the last four bytes,
            // which for an 8-byte reply are the result bytes.
            case 795:
				if (data == null || data.length < 8) {
					break;
				}
				int command = Packet.byteArrayToInt_Little(data, 0);
				int result = Packet.byteArrayToInt_Little(data, 4);
				
				byte [] videoArr=new byte[4];
				System.arraycopy(data, data.length-4,videoArr, 0, videoArr.length);
				videoSize=MyUtils.bytes2int(videoArr);
				
				Log.i("app", "result:"+result);
				Log.i("app", "videoSize:"+videoSize);
				switch (command) {
				case 16: {
					
					if (mMediaState == MEDIA_STATE_OPENING) {
						// Results 0 to 31 are accepted as the playback channel number; any other
						// result shows the downloading tip toast and leaves the state at OPENING.
						if (result >= 0 && result <= 31) {
							
							
							// 开始下载
							mPlaybackChannel = result;
							mMediaState = MEDIA_STATE_PLAYING;
							
							if (mCamera != null) {
								mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
								Toast.makeText(PictureViewerActivityPro.this, "start", Toast.LENGTH_SHORT).show();
								
								 // StorageManager.getVolumeList and the volume's getPath and
								 // isRemovable are reached by reflection. Any reflection failure
								 // is only printed, leaving storagges empty or partly filled. A
								 // volume is kept only if its path exists, is a directory and is
								 // writable.
								 try {
									   Class[] paramClasses = new Class[0];
									   Object[] params = new Object[0];
									   StorageManager storageManager = (StorageManager) context.getSystemService(STORAGE_SERVICE);
									   Method getVolumeList = StorageManager.class.getMethod("getVolumeList", paramClasses);
									   getVolumeList.setAccessible(true);
									   Object[] invokes =(Object[]) getVolumeList.invoke(storageManager,params);
									   //将获取到的内部内存卡路径筛选出来
									   if (invokes != null) {
									    String path = null;
									    storagges.clear();
									    for (int i = 0; i < invokes.length; i++) {
									     Object obj = invokes[i];
									     Method getPath = obj.getClass().getMethod("getPath");
									     path = (String) getPath.invoke(obj);
									     File f = new File(path);
									     StorageInfo ss=new StorageInfo(path);
									     if (f.exists() && f.isDirectory() && f.canWrite()) {
									      Method isRemovable = obj.getClass().getMethod("isRemovable");
									      boolean rem = ((Boolean) isRemovable.invoke(obj)).booleanValue();
									      ss.isRemoveable=rem;										    	 
									      storagges.add(ss);
									     }
									    }
									   }
									  } catch (NoSuchMethodException e) {
									   e.printStackTrace();
									  } catch (IllegalArgumentException e) {
									   e.printStackTrace();
									  } catch (IllegalAccessException e) {
									   e.printStackTrace();
									  } catch (InvocationTargetException e) {
									   e.printStackTrace();
									  }
		
									  int sdcard_num = -1;
									  for (int j = 0; j < storagges.size(); j++) {
									   if (storagges.get(j).isRemoveable) {
									    sdcard_num = j;
									    break;
									   }
									  }
									  
									  
									  // The first removable volume is preferred, provided external
									  // storage is mounted and its floored free size passes the
									  // space check. Only when no removable volume was found does
									  // the code fall back to the first non-removable one.
									  if (sdcard_num != -1) {// 如果手机有sd卡
									   if (isSDCardValid()) {
										  long size = getSDCardFreeSize(storagges.get(sdcard_num).path);
										  if (size > videoSize+SDHEADSPACE) {
											  File sdCardFile = new File(storagges.get(sdcard_num).path + File.separator
														+ "/DownloadVideo/");
												// mkdir creates only the last folder level; a
												// SecurityException is swallowed, and the download
												// is still started with the resulting path.
												if (!sdCardFile.exists()) {
													try{
														sdCardFile.mkdir();
													}catch(SecurityException se){

													}
												}
												
												 fileName=sdCardFile.getAbsoluteFile()+"/"+clickName+".avi";
												 
												 // The notification must exist before the download
												 // starts, because progress messages (10000) update
												 // mNotification's content view.
												 setUpNotification();
												  mCamera.startDownLoadRecord(mPlaybackChannel, fileName,true,0);
										  } else {
											Toast.makeText(PictureViewerActivityPro.this, getResources().getString(R.string.txtSDMemoryShortage), Toast.LENGTH_SHORT).show();
										  }
									   } else {
										   Toast.makeText(PictureViewerActivityPro.this, getResources().getString(R.string.txtSDNotValid), Toast.LENGTH_SHORT).show();
									   }
									  

									  } else {// 用所有用户都有权限的路径存放

										  for (int j = 0; j < storagges.size(); j++) {
									   if (storagges.get(j).isRemoveable == false) {
									    sdcard_num = j;
									    break;
									   }
									  }
										  
									   if (sdcard_num != -1) { // 有手机所有用户都有权限访问的内存卡路径

									    File downloadDir = new File(storagges.get(sdcard_num).path + "/DownloadVideo/");
									    
									    if(!downloadDir.exists()){
									    	try{
									    		downloadDir.mkdir();
									    	}catch(SecurityException se){

									    	}
									    }
									    
									    // This branch measures free space in exact bytes from the
									    // download folder, without the whole-MB rounding of
									    // getSDCardFreeSize.
									    StatFs statFs = new StatFs(downloadDir.getPath());
										long blockSize = statFs.getBlockSize(); // 获取block的SIZE
										long blocks = statFs.getBlockCount(); // 获取BLOCK数量
									    long size = statFs.getAvailableBlocks() * blockSize;
									    
									    if (size > videoSize+SDHEADSPACE) {
									    	
									      fileName=downloadDir.getAbsoluteFile()+"/"+clickName+".avi";
									      setUpNotification();
									      mCamera.startDownLoadRecord(mPlaybackChannel, fileName,true,0);
									    } else {
										Toast.makeText(PictureViewerActivityPro.this, getResources().getString(R.string.txtPhoneMemoryShortage), Toast.LENGTH_SHORT).show();

									    }
									   } else {
									    Toast.makeText(PictureViewerActivityPro.this, getResources().getString(R.string.txtPhonememoryNotValid), Toast.LENGTH_SHORT).show();
									   }
									  }
								
								
								}
							// Reached after any accepted channel number, whether or not a download
							// could start.
							invalidateOptionsMenu();
						} else {
							Toast.makeText(PictureViewerActivityPro.this, getText(R.string.tips_record_downloading), Toast.LENGTH_SHORT).show();
						}
					}
					break;
				}
				// Command 1 stops playback and download on the open channel and returns to the
				// stopped state.
				case 1: {
					if (mPlaybackChannel >= 0 && mCamera != null) {
						mCamera.stop(mPlaybackChannel);
						mCamera.stopDownLoadRecord(mPlaybackChannel);
					}

					mPlaybackChannel = -1;
					mMediaState = MEDIA_STATE_STOPPED;
					break;
				}
				
				// Command 7 stops the channel and download, then sends request 794 with arguments
				// 1 and 0 and mEvtTime2, the same request onDestroy sends.
				case 7: {
					if (mPlaybackChannel >= 0 && mCamera != null) {
						mCamera.stop(mPlaybackChannel);
						mCamera.stopDownLoadRecord(mPlaybackChannel);
						
						mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(
								mCameraChannel, 1, 0, mEvtTime2.toByteArray()));
					}

					break;
				}
				
				// Reply to a camera delete sent from showDeleteDialog. The match compares only
				// getTime_HMS, so the first list_manual entry with that time string is removed;
				// list_album is then rebuilt and regrouped. The code checks that deletePosition is
				// in range but does not test result.
				case 257: {
					Log.i("bing", "AVIOCTRL_RECORD_DELETE");
					Log.i("bing", "result:"+result);
					if (deletePosition != -1 && deletePosition < mediaList.size()) {
						for (int i = 0; i < list_manual.size(); i++) {
							if (mediaList.get(deletePosition).getTime_HMS().equals(list_manual.get(i).getTime_HMS())) {
								list_manual.remove(i);
								break;
							}
						}
						// 重新合并本地图片与录像记录
						list_album.clear();
						list_album.addAll(list_picture);
						list_album.addAll(list_manual);
						
						initData(selectID);
						gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
						Log.i("bing", "mediaList remove deletePosition");
					}
					break;
				}

				default: {
					break;
				}
				}
				break;
				
			case 2132:
				if (data != null) {
					// isTimeout is shared with the 15000 ms timer in searchEventList, and
					// whichever runs first sets it. Once it is true, later 2132 messages return
					// early unless the search is still open, so further replies sent while end is
					// not 1 are still taken.
					if (isTimeout == false || mIsSearchingEvent) {
						isTimeout = true;
						loading.setVisibility(View.GONE);
						// Replies shorter than 12 bytes are skipped, with only the loading view
						// hidden.
						if (data.length >= 12) {
							if (mIsSearchingEvent) {
								
								// end is byte 9 and cnt is byte 10; both are signed bytes, so a
								// count above 127 reads as negative and takes the no-records
								// branch.
								int end = data[9]; // 1 : 表示所有的
								int cnt = data[10];
								list.clear();
								
								if (cnt > 0){
									// 计算单条消息大概长度
									int pos = 12;
									// Records start at byte 12 and are getTotalSize() bytes apart.
									// Record i holds an 8-byte STimeDay, then the event byte at
									// offset 8 and the status byte at offset 9.
									int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
									
									for (int i = 0; i < cnt; ++i) {

										// A record is read only if its first 10 bytes fit. For
										// example, with a record size of 16 and a 40-byte reply,
										// record 1 needs 38 bytes and is read, while record 2
										// would need 54 and ends the loop.
										if (i * size + pos + 10 > data.length) {
											break;
										}

										byte[] t = new byte[8];
										System.arraycopy(data, i * size + pos, t, 0, 8);
										STimeDay time = new STimeDay(t);
										byte event = data[i * size + pos + 8];
										byte status = data[i * size + pos + 9];
										
										list.add(new EventInfo(event,time,status,false));
									}
									
									// Orders by event time, newest first: compare returns 1 when
									// o1 is earlier, so a later record sorts ahead of an earlier
									// one.
									Comparator comp=new Comparator() { 						//自定义比较器，降序排列
										@Override
										public int compare(Object o1, Object o2) {
											int order=0;
											EventInfo p1=(EventInfo)o1;
											EventInfo p2=(EventInfo)o2;
											
											if(p1.EventTime.getTimeInMillis()<p2.EventTime.getTimeInMillis()){
												order=1;
											}else if(p1.EventTime.getTimeInMillis()==p2.EventTime.getTimeInMillis()){
												order=0;
											}else if(p1.EventTime.getTimeInMillis()>p2.EventTime.getTimeInMillis()){
												order=-1;
											}
											return order;
										}
									}; 
									Collections.sort(list,comp);
									
									MediasData mediasData;
									// Each parsed event becomes a type 1 item. list_manual is not
									// cleared here, so records from successive replies of one
									// search accumulate.
									for (int i = 0; i < list.size(); i++) {
										mediasData=new MediasData();
										
										long timeMillis=list.get(i).EventTime.getTimeInMillis2(currentOffset);
										String time=DateUtils.getDateTimeByMillisecond(String.valueOf(timeMillis), currentOffset);
										String time_hms=DateUtils.getDateTimeByMillisecond_HMS(String.valueOf(timeMillis), currentOffset);
	 
										mediasData.setTime(time);
										mediasData.setTime_HMS(time_hms);
										mediasData.setEvent_time(list.get(i).EventTime);
										mediasData.setEventStatus(list.get(i).EventStatus);
										mediasData.setTypeID(1);
										mediasData.setUri(list.get(i).uri);
										
										list_manual.add(mediasData);
									}
									
									// list_album is rebuilt from list_picture and the accumulated
									// list_manual, so list_album keeps the local pictures loaded
									// earlier by getAllData.
									list_album.clear();
									list_album.addAll(list_picture);
									list_album.addAll(list_manual);
									
									// Regrouping happens before the visibility choice, so
									// mediaList and headCountList are current when they reach the
									// adapter.
									initData(selectID);
									
									if(list_album!=null&&list_album.size()>0){
										allLin.setVisibility(View.VISIBLE);
										noContentTips.setVisibility(View.GONE);
										loading.setVisibility(View.GONE);
										bottom.setVisibility(View.VISIBLE);
										
										setGridViewItemWidth(selectID);
										gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
										
									}else{
										noContentTips.setVisibility(View.VISIBLE);
										allLin.setVisibility(View.GONE);
										loading.setVisibility(View.GONE);
										bottom.setVisibility(View.GONE);
									}

								} else {
									// An empty reply shows the empty tips only when nothing else,
									// local pictures included, is in list_album.
									if(list_album==null||list_album.size()==0){
										noContentTips.setVisibility(View.VISIBLE);
										allLin.setVisibility(View.GONE);
										bottom.setVisibility(View.GONE);
									}
									loading.setVisibility(View.GONE);
								}
								// Only end flag 1 closes the search; until then, further 2132
								// replies still pass the isTimeout check above.
								if (end == 1) {
									mIsSearchingEvent = false;
								}
							}

						}
					} else {
						return;
					}
				}

				break;
			case 145:
				Toast.makeText(context, context.getResources().getString(R.string.txtNetWorkNever), Toast.LENGTH_SHORT).show();
				break;
			case 146:
				Toast.makeText(context, context.getResources().getString(R.string.txtNetWorkNever), Toast.LENGTH_SHORT).show();
				break;
			case 147:
				Toast.makeText(context, context.getResources().getString(R.string.txtNoNetWork), Toast.LENGTH_SHORT).show();
				break;
			case 148:
				Toast.makeText(context, context.getResources().getString(R.string.txtNoRecord), Toast.LENGTH_SHORT).show();
				break;
			// Posted by GetPictureThread once the local pictures are grouped. This case shows the
			// grid, with the bottom bar only when there are items, then requests type 21 events
			// from time 0 up to the current time plus the added constant.
			case 138:
				if (mediaList.size() == 0) {
					bottom.setVisibility(View.GONE);
				} else {
					bottom.setVisibility(View.VISIBLE);
				}
				
				main.setVisibility(View.VISIBLE);
				
				setGridViewItemWidth(selectID);
				gridViewAdapter.setData(mediaList,headCountList,newList_times,selectID);
				
				/** 毫秒 */
				long timeMillis = System.currentTimeMillis() + 50065408L;
				
				//暂时设定一个起始时间（不知道怎么查询项目创建当天之前文件，既1970-01-01:00:00:00）
				searchEventList(0,timeMillis,21);
				break;
			// Posted by the searchEventList timer when no reply came and list_album was empty.
			case -45:
				Toast.makeText(PictureViewerActivityPro.this, getResources().getString(R.string.txtTimeOut), Toast.LENGTH_SHORT).show();
				break;
			
			}
			
			super.handleMessage(msg);
		}
   
	};
	
	/**
	 * Runs on the camera's callback thread and only records the frame size for the open playback
	 * channel.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (mCamera == camera) {
			if (avChannel == mPlaybackChannel) {
				if(bmp != null) {
					mVideoWidth = bmp.getWidth();
					mVideoHeight = bmp.getHeight();
				}
			}
		}
	}

	/**
	 * Forwards stream statistics for the playback channel only, as message
	 * STS_CHANGE_CHANNEL_STREAMINFO.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		
		if (mCamera == camera) {
			if (avChannel == mPlaybackChannel) {
				Bundle bundle = new Bundle();
				bundle.putInt("sessionChannel", avChannel);
				bundle.putInt("videoFPS", frameRate);
				bundle.putLong("videoBPS", bitRate);
				bundle.putInt("frameCount", frameCount);
				bundle.putInt("inCompleteFrameCount", incompleteFrameCount);

				Message msg = handler.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}
	
	/**
	 * The result code becomes the message code with an empty bundle, so a session code equal to
	 * one of the handler's case values runs that case.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();

			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The session channel argument is stored under "offset"; for result code 10000, this is the
	 * byte offset from which the handler computes download progress.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			bundle.putInt("offset", sessionChannel);
			
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
		Log.i("app", "resultCode:"+resultCode+"  ,  offset:"+sessionChannel);
	}
	
	/**
	 * Stops the loading animation and, if a playback channel is open, stops it, stops the download
	 * and sends the 794 request with arguments 1 and 0.
	 */
	@Override
	protected void onDestroy() {
		if(animationDrawable!=null){
			if(animationDrawable.isRunning()){
				animationDrawable.stop();
			}
		}
		
		if (mCamera != null && mPlaybackChannel >= 0) {
			mCamera.stop(mPlaybackChannel);
			mCamera.stopDownLoadRecord(mPlaybackChannel);
			mCamera.sendIOCtrl(0, 794, AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, 1, 0, mEvtTime2.toByteArray()));
			mPlaybackChannel = -1;
		}
		
		super.onDestroy();
	}
	
	
	/**
	 * Checks only the primary external storage state, not the particular volume passed to
	 * getSDCardFreeSize.
	 */
	private static boolean isSDCardValid() {
		// 获得SDCard的状态
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	
	/**
	 * Builds an ongoing (non-dismissable) notification with the custom download layout; the 10000
	 * case fills its progress views, and 10001 and 10002 replace it with a plain auto-cancelling
	 * one.
	 */
	@SuppressWarnings("deprecation")
	private void setUpNotification() {
		int icon = R.drawable.ic_launcher;
		CharSequence tickerText = "\ufffd\ufffd\u02bc\ufffd\ufffd\ufffd\ufffd";
		long when = System.currentTimeMillis();

		mNotification = new Notification(icon, tickerText, when);

		mNotification.flags = Notification.FLAG_ONGOING_EVENT;

		RemoteViews contentView = new RemoteViews(getPackageName(),R.layout.download_notification_layout);
		contentView.setTextViewText(R.id.name, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u01b5  \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd...");
		mNotification.contentView = contentView;
		mNotificationManager.notify(NOTIFY_ID, mNotification);
	}


	@Override
	protected void onPause() {
		super.onPause();
		
		if(mCamera != null){
			mCamera.stop(mPlaybackChannel);
			mCamera.unregisterIOTCListener(this);
			mCamera.stopDownLoadRecord(mPlaybackChannel);
		}
   }

	/**
	 * The folder comes from this activity's own extras (images_path), as the other extras in
	 * onCreate. Every entry listed under images_path becomes a type 0 item dated by its
	 * last-modified time.
	 */
	public void getAllData() {
		// 获取存储地址
		Bundle bundle = this.getIntent().getExtras();
		// Without extras, imagesPath keeps its previous value.
		if (bundle != null) {
			imagesPath = bundle.getString("images_path");

		}
		
		// A missing or empty path loads nothing and leaves both lists unchanged.
		if (imagesPath != null && !imagesPath.equals("")) {
			File f= new File(imagesPath);//这是文件夹
			// listFiles returns null when the path is not a readable directory; the s != null test
			// then skips the loop.
			File[] s = f.listFiles();//这里将列出f这个目录下所有的文件
			for(int i=0;s!=null&&i<s.length;i++){
				MediasData mediasData=new MediasData();
				// initData(int) takes the first 6 characters of this time string for month
				// grouping and the first 4 for year grouping, so it must be at least 6 characters
				// long.
				mediasData.setTime(DateUtils.getDateTimeByMillisecond(String.valueOf(new File(s[i].getAbsolutePath()).lastModified()),currentOffset));
				mediasData.setTypeID(0);
				mediasData.setUri(s[i].getAbsolutePath());
				
				list_picture.add(mediasData);
			}
			
			list_album.addAll(list_picture);
			// 全部
			list_album.addAll(list_manual);		
		}
		
	}
	
	
	/**
	 * Runs getAllData and the first grouping off the main thread, then posts 138 so the views are
	 * updated on the main thread.
	 */
	private class GetPictureThread extends Thread{
		
		@Override
		public void run(){
			getAllData();
			initData(selectID);
			Message message = handler.obtainMessage();
			message.what = 138;
			handler.sendMessage(message);
		}
	}
	
	
	/**
	 * Regroups list_album for level 0 (full time string), 1 (first 6 characters) or 2 (first 4).
	 * For each level it collects keys, removes duplicates, sorts them and reverses them so the
	 * greatest key comes first. It then buckets items by key into map_all, appends the buckets to
	 * mediaList in key order and counts each bucket into headCountList. Example: items with keys
	 * k2, k1, k2 where k1 sorts first give newList_times [k2, k1], mediaList with both k2 items
	 * then the k1 item, and headCountList {0:2, 1:1}. Any other level leaves every list untouched.
	 */
	private void initData(int time){
		int num=0;
		switch (time) {
		// Every derived list is cleared first, so repeated calls rebuild the groups instead of
		// adding to them.
		case 0:
			/*******************************以下为按天显示*************************************/
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			
			if(list_days!=null)list_days.clear();
			
			for(int i=0;i<list_album.size();i++) 
				list_times.add(list_album.get(i).getTime());
			
			// This replaces newList_times with a new list object, which is why callers pass the
			// field to the adapter again afterwards.
			newList_times=MyUtils.removeDuplicateWithOrder(list_times);
			
			Collections.sort(newList_times);				//排序之后就是升序
			
			for(int i=newList_times.size()-1;i>=0;i--)
				temp_list.add(newList_times.get(i));
			
			newList_times.clear();
			newList_times.addAll(temp_list);
			
			// 将具有相同属性的图片同一key归类，方便与newList_times相互对应
			for(int i=0;i<newList_times.size();i++){
				
				list_days=new ArrayList<MediasData>();
				
				for(int j=0;j<list_album.size();j++){
					String createTime=list_album.get(j).getTime();
					// Only the key is trimmed, so a time string with surrounding spaces would
					// match no bucket and drop out of mediaList.
					if(newList_times.get(i).trim().equals(createTime)){
						list_days.add(list_album.get(j));
					}
				}
				
				map_all.put(newList_times.get(i), list_days);
			}
			
			// 顺序关键
			for(int i=0;i<newList_times.size();i++)
				mediaList.addAll(map_all.get(newList_times.get(i)));
			
			// Each count equals the size of that key's bucket, stored under the header index.
			for(int i=0;i<newList_times.size();i++){ 			//第几天
				for(int j=0;j<mediaList.size();j++){ 			//当天几张图
					if(mediaList.get(j).getTime().equals(newList_times.get(i))){
						num++;
					}
				}
				
				headCountList.put(i, num);
				num=0;
			}
			
			break;
		// Same steps as level 0, with each key cut to the first 6 characters of the time string.
		case 1:
			/*******************************以下为按月显示*************************************/
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			
			if(list_days!=null)list_days.clear();
			
			for(int i=0;i<list_album.size();i++) 
				list_times.add(list_album.get(i).getTime().substring(0, 6));
			
			newList_times=MyUtils.removeDuplicateWithOrder(list_times);
			
			Collections.sort(newList_times);				//排序之后就是升序
			
			for(int i=newList_times.size()-1;i>=0;i--)
				temp_list.add(newList_times.get(i));
			
			newList_times.clear();
			newList_times.addAll(temp_list);
			
			// 将具有相同属性的图片同一key归类，方便与newList_times相互对应
			for(int i=0;i<newList_times.size();i++){
				
				list_days=new ArrayList<MediasData>();
				
				for(int j=0;j<list_album.size();j++){
					String createTime=list_album.get(j).getTime().substring(0, 6);
					if(newList_times.get(i).trim().equals(createTime)){
						list_days.add(list_album.get(j));
					}
				}
				
				map_all.put(newList_times.get(i), list_days);
			}
			
			// 顺序关键
			for(int i=0;i<newList_times.size();i++)
				mediaList.addAll(map_all.get(newList_times.get(i)));
			
			for(int i=0;i<newList_times.size();i++){ 			//第几月
				for(int j=0;j<mediaList.size();j++){ 			//当月几张图
					if(mediaList.get(j).getTime().substring(0, 6).equals(newList_times.get(i))){
						num++;
					}
				}
				
				headCountList.put(i, num);
				num=0;
			}
			
			break;
		// Same steps again with 4-character keys; items from the same year share one header.
		case 2:
			/*******************************以下为按年显示*************************************/
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			
			if(list_days!=null)list_days.clear();
			
			for(int i=0;i<list_album.size();i++) 
				list_times.add(list_album.get(i).getTime().substring(0, 4));
			
			newList_times=MyUtils.removeDuplicateWithOrder(list_times);
			
			Collections.sort(newList_times);				//排序之后就是升序
			
			for(int i=newList_times.size()-1;i>=0;i--)
				temp_list.add(newList_times.get(i));
			
			newList_times.clear();
			newList_times.addAll(temp_list);
			
			// 将具有相同属性的图片同一key归类，方便与newList_times相互对应
			for(int i=0;i<newList_times.size();i++){
				
				list_days=new ArrayList<MediasData>();
				
				for(int j=0;j<list_album.size();j++){
					String createTime=list_album.get(j).getTime().substring(0, 4);
					if(newList_times.get(i).trim().equals(createTime)){
						list_days.add(list_album.get(j));
					}
				}
				
				map_all.put(newList_times.get(i), list_days);
			}
			
			// 顺序关键
			for(int i=0;i<newList_times.size();i++)
				mediaList.addAll(map_all.get(newList_times.get(i)));
			
			for(int i=0;i<newList_times.size();i++){ 			//第几年
				for(int j=0;j<mediaList.size();j++){ 			//当年几张图
					if(mediaList.get(j).getTime().substring(0, 4).equals(newList_times.get(i))){
						num++;
					}
				}
				
				headCountList.put(i, num);
				num=0;
			}
			
			break;

		default:
			break;
		}
	}
	
}
