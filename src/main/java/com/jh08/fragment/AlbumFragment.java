/*
 * Shows a camera's album as two tabs: local snapshot images read from a folder on storage, and
 * event recordings listed by the connected camera, each grouped by day. onCreate finds the camera
 * and device that match the UID and UUID from the host bundle. It then asks the camera for its
 * event list and thumbnails, and scans the image folder on a background thread. Camera replies go
 * from receiveIOCtrlData to handler0, which parses event records into MediasData, rebuilds
 * list_album and mediaList through initData(int), and redraws the video groups. Per-day Photo
 * lists feed PhotoAdapter and VideoAdapter grids, while clickcount and isChoose flags track the
 * edit-mode selection that selectAll, cancelAll and deletePhoto work on.
 */
package com.jh08.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.jh08.adapter.PhotoAdapter;
import com.jh08.adapter.VideoAdapter;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MediasData;
import com.jh08.bean.MyCamera;
import com.jh08.bean.Photo;
import com.jh08.bean.Photo.PhotoInfo;
import com.jh08.image_browser.ImagePagerActivity;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.PlaybackActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.oem_11.activity.TabMainActivity;
import com.jh08.utils.DateUtils;
import com.jh08.utils.MyUtils;
import com.jh08.view.MediaCombination;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.AVIOCTRLDEFs.STimeDay;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Packet;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

/**
 * Registered as an IRegisterIOTCListener on the matched camera so its replies reach
 * receiveIOCtrlData; the other callbacks are empty.
 */
@SuppressLint("SimpleDateFormat")
public class AlbumFragment extends Fragment implements IRegisterIOTCListener {
	public String mDevUID;
	public String mDevUUID;
	public String mConnStatus = "";
	public int mSelectedChannel;
	private int mCameraChannel;
	private MyCamera mCamera;
	private DeviceInfo mDevice;
	public String dev_nickname = "";
	public String currentOffset = "";
	public String view_acc = "";
	public String view_pwd = "";
	public int platform = -1;
	public int version;
	private TabMainActivity mTabMainActivity;
	/**
	 * True from the moment an event search is sent until a reply packet with the end flag arrives;
	 * handler0 parses event replies only while it is set.
	 */
	private Boolean mIsSearchingEvent = false;
	/**
	 * Shared guard between the event reply handler and the 15 second search timer: whichever runs
	 * first sets it, and the other then does nothing.
	 */
	private boolean isTimeout = false;
	/**
	 * Grouping mode passed to initData(int); it stays 0 here, so events are grouped by their full
	 * day string.
	 */
	private int selectID = 0;
	/**
	 * Album entries flattened in group order, newest key first, rebuilt by initData(int) and
	 * regrouped into mVideoList for the video tab.
	 */
	private ArrayList<MediasData> mediaList = new ArrayList<MediasData>();
	/**
	 * Maps each group index in newList_times to the number of entries in that group.
	 */
	private HashMap<Integer, Integer> headCountList = new HashMap<Integer, Integer>();
	private ArrayList<String> list_times = new ArrayList<String>();
	private ArrayList<MediasData> list_album = new ArrayList<MediasData>();
	private ArrayList<String> newList_times = new ArrayList<String>();
	private ArrayList<String> temp_list = new ArrayList<String>();
	private HashMap<String, ArrayList<MediasData>> map_all = new HashMap<String, ArrayList<MediasData>>();
	/**
	 * Event records built from every event reply packet received so far.
	 */
	private ArrayList<MediasData> list_manual = new ArrayList<MediasData>();
	/**
	 * Entries built by getAllData from files in imagesPath, each with type 0.
	 */
	private ArrayList<MediasData> list_picture = new ArrayList<MediasData>();
	private ArrayList<MediasData> list_days;
	private String imagesPath;

	/**
	 * 记录是否有数据
	 */
	private final int HASDATA = 1000;
	/**
	 * Posted to handler0 by findPhotoFromSDCard when the folder path is null or empty.
	 */
	private final int FOLDER_PATH_IS_NULL = 9001;
	private final int FILE_COUNT_IS_FAILE = 9002;
	private final int FILE_SUCCESS = 9003;

	/**
	 * Per-camera thumbnail folder set by createTargetFolder; video entry paths are built inside
	 * it.
	 */
	private File targetFolder;

	private ImageView buttonline_1, buttonline_2;
	private LinearLayout ll_media_photo, ll_media_video;
	private ScrollView sv_media_photo, sv_media_video;
	private String[] temp;
	private FrameLayout fl_album;
	private Button btn_photo;
	private Button btn_video;
	private boolean isFirstRequest = true;
	private boolean IsEditModel = false;// 是否进入了编辑模式
	private List<Photo> mPhotoList = new ArrayList<Photo>();// 将要显示的图片信息
	private List<Photo> mVideoList = new ArrayList<Photo>();// 将要显示的视频信息
	List<String> dateList = new ArrayList<String>();
	List<String> videoDateList = new ArrayList<String>();
	/**
	 * Filled with mediaList URIs when a HASDATA message is handled.
	 */
	private ArrayList<String> photoUrlList = new ArrayList<String>();
	/**
	 * One adapter per drawn photo group, in the order fillPhotodata adds them; selectAll and
	 * cancelAll look adapters up by the mPhotoList index.
	 */
	private List<PhotoAdapter> baseAdapterlist_photo = new ArrayList<PhotoAdapter>();
	/**
	 * Channel opened for thumbnail download after a snapshot reply, or -1 when none is open;
	 * goPlayActivity and onStop close it and reset it to -1.
	 */
	private int downloadChannel1 = -1;
	/**
	 * True while the photo tab is shown, false after the video tab is chosen.
	 */
	public boolean isPhoto = true;
	private String images_path;
	private List<PhotoInfo> deleteList = new ArrayList<PhotoInfo>();// 删除图片列表
	/**
	 * Number of items chosen in edit mode, shown in the title; item taps keep it at zero or above.
	 */
	private int clickcount = 0;
	private int mVideoListIndex = 0;

	/**
	 * The fragment works only inside TabMainActivity, whose bundle, header views and methods it
	 * uses throughout; the rethrow keeps the ClassCastException but names the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mTabMainActivity = (TabMainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement DeviceController callback interface.");
		}
	}

	/**
	 * Copies the device identity from the host bundle, then binds to the matching camera before
	 * any request is sent.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = mTabMainActivity.sendBundleData();
		if (bundle != null) {
			mDevUID = bundle.getString("dev_uid");
			mDevUUID = bundle.getString("dev_uuid");
			mConnStatus = bundle.getString("conn_status");
			mCameraChannel = bundle.getInt("camera_channel");
			view_acc = bundle.getString("view_acc");
			view_pwd = bundle.getString("view_pwd");
			dev_nickname = bundle.getString("dev_nickname");
			currentOffset = bundle.getString("currentOffset");
			platform = bundle.getInt("platform");
			version = bundle.getInt("version");
			images_path = bundle.getString("images_path");
		}
		// Picks the first camera whose UUID and UID both match, ignoring case, and registers for
		// its replies so receiveIOCtrlData is called.
		for (MyCamera camera : FragmentMainActivity.CameraList) {
			if (mDevUUID != null && mDevUID != null && mDevUUID.equalsIgnoreCase(camera.getUUID())
					&& mDevUID.equalsIgnoreCase(camera.getUID())) {
				mCamera = camera;
				mCamera.registerIOTCListener(this);
				break;
			}
		}
		for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
			if (mDevUUID != null && mDevUID != null && mDevUUID.equalsIgnoreCase(dev.UUID)
					&& mDevUID.equalsIgnoreCase(dev.UID)) {
				mDevice = dev;
				break;
			}
		}
		// initData and getThumbail both dereference mCamera, so a matching camera must be in
		// CameraList when onCreate runs.
		initData();
		getThumbail();
		// 用于读取本地图片
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Runs off the UI thread. The result is assigned on the UI thread and shown there
				// if the view already exists; otherwise onCreateView shows it.
				final List<Photo> photos = findPhotoFromSDCard(images_path);// 找到本机目录下存放的照片
				handler0.post(new Runnable() {
					@Override
					public void run() {
						mPhotoList = photos;
						if (ll_media_photo != null && photos.size() > 0) {
							fillPhotodata();
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Shows the edit icon and builds the views. If the folder scan has already finished, the photo
	 * groups are drawn at once. Otherwise a loading dialog is shown and the list is checked again
	 * after two seconds. A scan that finishes even later still draws through the post in onCreate,
	 * because ll_media_photo is set by then.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mTabMainActivity.iv_edit.setVisibility(View.VISIBLE);
		mTabMainActivity.iv_edit.setClickable(true);
		View view = inflater.inflate(R.layout.fragment_album, null);
		initView(inflater, view);
		// 读取完成后再显示
		if (mPhotoList.size() > 0) {
			fillPhotodata();
		} else {
			MyUtils.creatLoadingDialog(mTabMainActivity);
			handler0.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mPhotoList.size() > 0) {
						fillPhotodata();
					}
					MyUtils.stopLoadingDialog();
				}
			}, 2000);
		}
		return view;
	}

	/**
	 * 按照年月日，生成List<Photo>
	 * 
	 * @param folderPath 文件夹目录
	 * @return List<Photo>
	 */
	private List<Photo> findPhotoFromSDCard(String folderPath) {
		List<Photo> tempPhotoList = new ArrayList<Photo>();
		Message msg = new Message();
		List<String> photoinfoUrl = new ArrayList<String>();
		if (null != folderPath && !TextUtils.isEmpty(folderPath)) {
			File file = new File(folderPath);
			File[] listFiles = file.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				for (File f : listFiles) {
					if (f.isFile()) {
						String name = f.getName();
						String date = name.substring(0, 8);
						if (!dateList.contains(date)) {
							dateList.add(date);
						}
					}
				}
				int count = dateList.size();
				for (int i = 0; i < count; i++) {
					String str = dateList.get(i);
					Photo photo = new Photo();
					String year = str.substring(0, 4);
					String month = str.substring(4, 6);
					String day = str.substring(6, 8);
					photo.date = year + "/" + month + "/" + day;
					for (int j = 0; j < listFiles.length; j++) {
						File f2 = listFiles[j];
						if (f2.isFile() && f2.getName().substring(0, 8).equals(str)) {
							PhotoInfo info = new PhotoInfo();
							String name = f2.getName();
							info.path = folderPath + "/" + name;
							info.time = name;
							info.groupId = i;
							info.index = j;
							photo.Info.add(info);
						}
					}
					Collections.sort(photo.Info);// 对photo里面的Info列表进行重新排序列
					for (PhotoInfo info2 : photo.Info) {
						// URLs are built after the sort, so photoUrlList has the same order as
						// Info and a grid position opens the same image in imageBrower.
						photoinfoUrl.add("file://" + info2.path);
					}
					photo.photoUrlList.addAll(photoinfoUrl);
					// The URL buffer is reused for every day; clearing it keeps one day's URLs out
					// of the next group.
					photoinfoUrl.clear();
					tempPhotoList.add(photo);
				}
				Collections.sort(tempPhotoList);// 对tempPhotoLis列表进行重新排序
			}
		} else {
			// On a null or empty path the message is posted and an empty list is returned, so no
			// photo groups are drawn.
			msg.what = FOLDER_PATH_IS_NULL;
			handler0.sendMessage(msg);
		}
		return tempPhotoList;
	}

	/**
	 * Makes sure the thumbnail folder exists, then asks the camera for events with type byte 21,
	 * the same event type goPlayActivity later passes to PlaybackActivity.
	 */
	private void initData() {
		createTargetFolder();
		searchEventList(0, 50065408 + System.currentTimeMillis(), 21);
	}

	/**
	 * Turns each file in imagesPath into a type 0 entry whose time is the file's last-modified
	 * time, formatted with currentOffset. It then appends pictures and event records to
	 * list_album.
	 */
	public void getAllData() {
		if (imagesPath == null || imagesPath.equals(""))
			return;
		File folder = new File(imagesPath);// 该目录是相机拍摄的图片的保存目录
		File[] imageFiles = folder.listFiles();

		for (int i = 0; i < imageFiles.length; i++) {
			MediasData mediasData = new MediasData();
			String filePath = imageFiles[i].getAbsolutePath();
			File file = new File(filePath);
			File fileDate = new File(file.getAbsolutePath());
			String fileTime = String.valueOf(fileDate.lastModified());
			String time = DateUtils.getDateTimeByMillisecond(fileTime, currentOffset);
			mediasData.setTime(time);
			mediasData.setTypeID(0);
			mediasData.setUri(imageFiles[i].getAbsolutePath());
			list_picture.add(mediasData);
		}

		// 将图片和视频合在一起直接显示
		list_album.addAll(list_picture);
		list_album.addAll(list_manual);

	}

	/**
	 * 初始化View
	 * 
	 */
	public void initView(LayoutInflater inflater, View view) {
		/* 初始化View */
		btn_photo = (Button) view.findViewById(R.id.rl_photo);
		btn_video = (Button) view.findViewById(R.id.rl_video);
		fl_album = (FrameLayout) view.findViewById(R.id.fl_album);
		buttonline_1 = (ImageView) view.findViewById(R.id.buttonline_1);
		buttonline_2 = (ImageView) view.findViewById(R.id.buttonline_2);
		sv_media_photo = (ScrollView) view.findViewById(R.id.sv_media_photo);
		sv_media_video = (ScrollView) view.findViewById(R.id.sv_media_video);
		ll_media_photo = (LinearLayout) view.findViewById(R.id.ll_media_photo);
		ll_media_video = (LinearLayout) view.findViewById(R.id.ll_media_video);
		/*
		 * 设置Item监听，图片按钮和视频按钮的切换
		 */
		btn_photo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonline_1.setVisibility(View.VISIBLE);
				buttonline_2.setVisibility(View.GONE);
				sv_media_photo.setVisibility(View.VISIBLE);
				sv_media_video.setVisibility(View.GONE);
				isPhoto = true;
				if (clickcount == 0) {
					mTabMainActivity.tv_all_select.setText(getResources().getString(R.string.media_select_all));
					mTabMainActivity.iv_edit.setVisibility(View.VISIBLE);
					mTabMainActivity.iv_edit.setClickable(true);
				} else {
					setEditModel(true);
					mTabMainActivity.iv_back.setVisibility(View.GONE);
					mTabMainActivity.tv_cancel.setVisibility(View.VISIBLE);
					mTabMainActivity.iv_edit.setVisibility(View.GONE);
					mTabMainActivity.rl_gc.setVisibility(View.VISIBLE);
					mTabMainActivity.rl_tab_fragment.setVisibility(View.GONE);
					mTabMainActivity.tv_title
							.setText(clickcount + getResources().getString(R.string.media_select_picture_count));
					mTabMainActivity.tv_all_select.setVisibility(View.VISIBLE);
				}
			}
		});
		// Video tab: leaves edit mode and restores the normal header. Video items do not carry
		// over the photo selection state in the header.
		btn_video.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				buttonline_1.setVisibility(View.GONE);
				buttonline_2.setVisibility(View.VISIBLE);
				sv_media_photo.setVisibility(View.GONE);
				sv_media_video.setVisibility(View.VISIBLE);
				setEditModel(false);
				mTabMainActivity.iv_back.setVisibility(View.VISIBLE);
				mTabMainActivity.tv_cancel.setVisibility(View.GONE);
				mTabMainActivity.iv_edit.setVisibility(View.GONE);
				mTabMainActivity.rl_gc.setVisibility(View.GONE);
				mTabMainActivity.rl_tab_fragment.setVisibility(View.VISIBLE);
				mTabMainActivity.tv_title.setText(getResources().getString(R.string.main_tab_title));
				mTabMainActivity.tv_all_select.setVisibility(View.GONE);
				// With no events yet, the search is sent again and the video tab is drawn after
				// five seconds from whatever has arrived; event replies that come sooner also
				// redraw it through handler0.
				if (mediaList.size() == 0) {
					MyUtils.creatLoadingDialog(mTabMainActivity);
					initData();
					handler0.postDelayed(new Runnable() {
						@Override
						public void run() {
							selectVideoDataFromMediaList();
							fillVideodata();// 加载图片完成后才显示
							MyUtils.stopLoadingDialog();
						}
					}, 5000);
				} else {
					selectVideoDataFromMediaList();
					fillVideodata();// 加载图片完成后才显示
				}
				isPhoto = false;
			}
		});
	}

	/**
	 * 全选
	 */
	public void selectAll() {
		clickcount=0;
		int size = mPhotoList.size();
		for (int i = 0; i < size; i++) {
			int size2 = mPhotoList.get(i).Info.size();
			for (int j = 0; j < size2; j++) {
				mPhotoList.get(i).Info.get(j).isChoose = true;
			}
			clickcount +=size2;
			baseAdapterlist_photo.get(i).notifyDataSetChanged();
		}
		mTabMainActivity.tv_title
				.setText(clickcount + getResources().getString(R.string.media_select_picture_count));
	}
	/**
	 * 全不选
	 */
	public void  cancelAll() {
		clickcount=0;
		int size = mPhotoList.size();
		for (int i = 0; i < size; i++) {
			int size2 = mPhotoList.get(i).Info.size();
			for (int j = 0; j < size2; j++) {
				mPhotoList.get(i).Info.get(j).isChoose = false;
			}
			baseAdapterlist_photo.get(i).notifyDataSetInvalidated();
		}
		mTabMainActivity.tv_title
				.setText(clickcount + getResources().getString(R.string.media_select_picture_count));
	}

	/**
	 * 删除已经选定的图片
	 */
	public void deletePhoto() {
		List<Photo> dateRecordList = new ArrayList<Photo>();// 成组日期下没有照片的记录
		boolean hasData;
		int deletecount = 0;
		int size = mPhotoList.size();
		for (int i = 0; i < size; i++) {
			hasData = false;
			int size2 = mPhotoList.get(i).Info.size();
			for (int j = 0; j < size2; j++) {
				PhotoInfo photoInfo = mPhotoList.get(i).Info.get(j);
				if (photoInfo.isChoose) {
					deleteList.add(photoInfo);
				} else {
					hasData = true;
				}
			}
			if (!hasData) {
				dateRecordList.add(mPhotoList.get(i));
			}
		}
		// 删除要删除的图片
		for (PhotoInfo info : deleteList) {
			for (int i = 0; i < mPhotoList.size(); i++) {
				if (mPhotoList.get(i).Info.contains(info))
					mPhotoList.get(i).Info.remove(info);
				for (int j = 0; j < mPhotoList.get(i).photoUrlList.size(); j++) {
					String url = mPhotoList.get(i).photoUrlList.get(j);
					if (url.substring(7).equals(info.path)) {
						mPhotoList.get(i).photoUrlList.remove(url);
					}
				}
			}
		}
		// 删除没有图片的数据格式
		for (int i = 0; i < dateRecordList.size(); i++) {
			Photo photo = dateRecordList.get(i);
			mPhotoList.remove(photo);
		}
		// 删除本地SD卡存储的图片文件
		for (int i = 0; i < deleteList.size(); i++) {
			String path = deleteList.get(i).path;
			File file = new File(path);
			if (file.exists() && file.isFile()) {
				file.delete();
				deletecount++;
			}
		}
		fillPhotodata();
	}

	/**
	 * 设置是否是编辑模式
	 */
	public void setEditModel(boolean flag) {
		this.IsEditModel = flag;
	}

	/**
	 * 设置数据填充
	 */
	private void fillPhotodata() {
		ll_media_photo.removeAllViews();
		baseAdapterlist_photo.clear();
		for (final Photo photo : mPhotoList) {
			Log.i("chz", photo.date + "=================");
			if (photo.Info.size() == 0) {
				continue;
			}
			MediaCombination mc = new MediaCombination(mTabMainActivity);
			mc.tv_media_time.setText(photo.date);
			mc.gv_media.setNumColumns(4);
			final PhotoAdapter photoAdapter = new PhotoAdapter(photo.Info, mTabMainActivity, mc.gv_media);
			baseAdapterlist_photo.add(photoAdapter);
			mc.gv_media.setAdapter(photoAdapter);
			mc.gv_media.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap in edit mode toggles the item, adjusts clickcount without letting it
					// drop below zero, refreshes only that cell, switches the delete icon by
					// whether anything is chosen, and updates the title.
					if (IsEditModel) {// 编辑模式
						if (photo.Info.get(position).isChoose) {
							photo.Info.get(position).isChoose = false;
							clickcount--;
							if(clickcount<0){
								clickcount=0;
							}
						} else {
							photo.Info.get(position).isChoose = true;
							clickcount++;
						}
						// 局部刷新
						photoAdapter.refreshView(position);
						if(clickcount>0){//刷新删除的图片
							mTabMainActivity.setDeletePotho(R.drawable.delete_ok);
						}else{
							mTabMainActivity.setDeletePotho(R.drawable.delete_no);
						}
						mTabMainActivity.tv_title
								.setText(clickcount + getResources().getString(R.string.media_select_picture_count));
					} else {
						int size = photo.photoUrlList.size();
						// Outside edit mode the tapped position indexes the group's URL list,
						// which is in the same order as Info.
						imageBrower(position, photo.photoUrlList);
					}
				}
			});
			ll_media_photo.addView(mc);
		}
	}

	/**
	 * 事件列表
	 */
	public class EventInfo {
		public static final int EVENT_UNREADED = 0;
		public static final int EVENT_READED = 1;
		public static final int EVENT_RECORD = 2;

		public int EventType = 0;
		public long Time = 0;
		public int EventStatus;
		public STimeDay EventTime;
		public String Index;
		public boolean IsRead = false;
		public String uri;

		/**
		 * Random per instance, so getUUID differs for every record, even for records with equal
		 * fields.
		 */
		private UUID m_uuid = java.util.UUID.randomUUID();

		public EventInfo(int eType, long tm, int eStatus) {
			EventType = eType;
			Time = tm;
			EventStatus = eStatus;
		}

		public EventInfo(int eType, STimeDay eTime, int status, boolean isRead, String index) {
			this.EventType = eType;
			this.EventTime = eTime;
			this.EventStatus = status;
			this.IsRead = isRead;
			this.Index = index;
		}

		public String getUUID() {
			return m_uuid.toString();
		}
	}

	// 视频事件列表
	static public List<EventInfo> list = Collections.synchronizedList(new ArrayList<EventInfo>());

	/**
	 * Regroups mediaList into mVideoList with one Photo per distinct day string, in the order days
	 * were first added to videoDateList. That list is not cleared, so days from earlier calls keep
	 * their place, and a day with no entries now yields an empty group, which fillVideodata skips.
	 * groupId is the Photo's index in mVideoList, which goPlayActivity relies on.
	 */
	private void selectVideoDataFromMediaList() {
		mVideoList.clear();
		for (MediasData media : mediaList) {
			String day = media.getTime();
			if (!videoDateList.contains(day)) {
				videoDateList.add(day);
			}
		}
		int count = videoDateList.size();
		for (int i = 0; i < count; i++) {
			Photo photo = new Photo();
			String str = videoDateList.get(i);
			photo.date = str;
			for (int j = 0; j < mediaList.size(); j++) {
				PhotoInfo info = new PhotoInfo();
				MediasData mediasData = mediaList.get(j);
				if (mediasData.getTime().equals(str)) {
					// Points into the same folder that thumbnail downloads are sent to after a
					// snapshot reply, under the file name handler0 built for the event.
					info.path = targetFolder.getAbsolutePath() + "/" + mediasData.getFileName();
					info.media = mediasData;
					info.groupId = i;
					photo.Info.add(info);
				}
			}
			mVideoList.add(photo);
		}
	}

	/**
	 * Rebuilds the video tab with one two-column grid per non-empty day. Item taps follow the same
	 * edit-mode rules as photos; outside edit mode they open playback for the tapped event.
	 */
	private void fillVideodata() {
		ll_media_video.removeAllViews();
		for (final Photo photo : mVideoList) {
			if (photo.Info.size() == 0) {
				continue;
			}
			MediaCombination mc = new MediaCombination(mTabMainActivity);
			mc.tv_media_time.setText(photo.date);
			mc.gv_media.setNumColumns(2);
			final VideoAdapter videoAdapter = new VideoAdapter(photo.Info, mTabMainActivity, mc.gv_media);
			mc.gv_media.setAdapter(videoAdapter);
			mc.gv_media.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (IsEditModel) {// 编辑模式
						if (photo.Info.get(position).isChoose) {
							photo.Info.get(position).isChoose = false;
							clickcount--;
							if(clickcount<0){
								clickcount=0;
							}
						} else {
							photo.Info.get(position).isChoose = true;
							clickcount++;
						}
						// 局部刷新
						videoAdapter.refreshView(position);
						if(clickcount>0){//刷新删除的图片
							mTabMainActivity.setDeletePotho(R.drawable.delete_ok);
						}else{
							mTabMainActivity.setDeletePotho(R.drawable.delete_no);
						}
						mTabMainActivity.tv_title
								.setText(clickcount + getResources().getString(R.string.media_select_picture_count));
					} else {
						goPlayActivity(photo.Info.get(position).groupId, position);
					}
				}
			});
			ll_media_video.addView(mc);
			mVideoListIndex++;
			// Each adapter reloads once more two seconds after drawing, so the grid re-reads its
			// items after the thumbnail download has had time to run.
			handler0.postDelayed(new Runnable() {
				@Override
				public void run() {
					videoAdapter.notifyDataSetChanged();
				}
			}, 2000);
		}
	}

	/**
	 * Opens the full-screen image pager at the tapped index with all URLs of that day.
	 */
	protected void imageBrower(int position, ArrayList<String> urls2) {
		String EXTRA_IMAGE_INDEX = "image_index";
		String EXTRA_IMAGE_URLS = "image_urls";
		Intent intent = new Intent(mTabMainActivity, ImagePagerActivity.class);
		intent.putExtra(EXTRA_IMAGE_URLS, urls2);
		intent.putExtra(EXTRA_IMAGE_INDEX, position);
		mTabMainActivity.startActivity(intent);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int channelInfo) {

	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {

	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {

	}

	/**
	 * Forwards only replies from this fragment's camera. The channel and payload go into a Message
	 * whose what is the control type, so handler0 handles them on its own looper.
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
			handler0.sendMessage(msg);
		}
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {

	}

	/**
	 * Dispatches by msg.what: camera control types from receiveIOCtrlData, -0x2D from the search
	 * timer, and the fragment's own codes.
	 */
	private Handler handler0 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			int offset = bundle.getInt("offset");

			Intent intent = new Intent();
			switch (msg.what) {
			case 2132: {
				if (data != null) {
					if (isTimeout == false) { // 标记着 此回调没有被执行过
						isTimeout = true;// 标记着 此回调已经被执行
						// isTimeout is shared with the 15 s timer in searchEventList, and whichever
						// runs first sets it, so a reply after the timer fired is ignored. It is
						// cleared again while further reply packets are expected.
						if (data.length >= 12 && mIsSearchingEvent) {// 视频搜索在进行中
							// Layout as read here: byte 9 is the end flag, byte 10 the record
							// count, and records start at byte 12. Each record is
							// SAvEvent.getTotalSize() bytes: 8 time bytes, an event byte, a status
							// byte and a little-endian short index at offset 10. If the size were
							// 16, a 60-byte reply would hold records at 12, 28 and 44 (44 + 12 =
							// 56 fits), and a fourth at 60 would stop the loop.
							int pos = 0; // 数据偏移位置
							int end = data[8 + 1]; // 是否结束事件数据
							int cnt = data[8 + 2]; // 事件数量
							pos += 8 + 4;

							list.clear();
							if (cnt > 0) {
								int size = AVIOCTRLDEFs.SAvEvent.getTotalSize();
								for (int i1 = 0; i1 < cnt; ++i1) {
									if ((i1 * size) + pos + 12 > data.length) {
										break;
									}
									byte[] t = new byte[8];
									System.arraycopy(data, (i1 * size) + pos, t, 0, 8);
									STimeDay time = new STimeDay(t);
									byte event = data[(i1 * size) + pos + 8];
									byte status = data[(i1 * size) + pos + 8 + 1];
									short short_Little = Packet.byteArrayToShort_Little(data, i1 * size + pos + 10);
									String index = shortformat(short_Little);
									list.add(new EventInfo(event, time, status, false, index));
								}

								// Sorts records newest first by event time, so MediasData are
								// built in that order.
								Comparator comp = new Comparator() {
									public int compare(Object o1, Object o2) {
										EventInfo p1 = (EventInfo) o1;
										EventInfo p2 = (EventInfo) o2;
										int ret = 0;
										if (p1.EventTime.getTimeInMillis() < p2.EventTime.getTimeInMillis()) {
											ret = 1;
										} else if (p1.EventTime.getTimeInMillis() == p2.EventTime.getTimeInMillis()) {
											ret = 0;
										} else if (p1.EventTime.getTimeInMillis() > p2.EventTime.getTimeInMillis()) {
											ret = -1;
										}
										return ret;

									}
								};
								Collections.sort(list, comp);

								for (int i1 = 0; i1 < list.size(); i1++) {

									MediasData mediasData = new MediasData();

									String year = dateformate(list.get(i1).EventTime.year);
									String month = dateformate(list.get(i1).EventTime.month);
									String day = dateformate(list.get(i1).EventTime.day);
									String hour = dateformate(list.get(i1).EventTime.hour);
									String minute = dateformate(list.get(i1).EventTime.minute);
									String second = dateformate(list.get(i1).EventTime.second);
									// With index 7 and a time of 09:05:03, the file name is
									// "0007_" followed by the year, month and day digits, then
									// "090503.jpg"; time keeps only "yyyy/MM/dd" for day grouping.
									String fileTime = year + month + day + hour + minute + second;
									String time = year + "/" + month + "/" + day;
									String time_hms = year + month + day + "-" + hour + ":" + minute + ":" + second;
									mediasData.setFileName(new StringBuilder().append(list.get(i1).Index).append("_")
											.append(fileTime).append(".jpg").toString());
									mediasData.setTime(time);
									mediasData.setTime_HMS(time_hms);
									mediasData.setEvent_time(list.get(i1).EventTime);
									mediasData.setEventStatus(list.get(i1).EventStatus);
									mediasData.setTypeID(1);
									mediasData.setUri(list.get(i1).uri);
									list_manual.add(mediasData);

								}

								// list_manual holds the records of every reply so far, so list_album is
								// rebuilt rather than added to.
								list_album.clear();
								list_album.addAll(list_picture);
								list_album.addAll(list_manual);
								// After the album is rebuilt, entries are regrouped by selectID
								// and the video days are rebuilt from mediaList. The video tab is
								// redrawn with every packet, not only the last one.
								getAllData();
								initData(selectID);
								MyUtils.stopLoadingDialog();
								selectVideoDataFromMediaList();
								fillVideodata();// 加载图片和视频完成后才显示
							} else {
								MyUtils.stopLoadingDialog();
							}

							// The end flag stops parsing of any later reply; otherwise the guard
							// is reopened for the next packet.
							if (end == 1) {
								mIsSearchingEvent = false;
							} else {
								isTimeout = false;
							}
						}
					}

				}
				break;
			}
			// -0x2D equals the -45 the search timer posts when no reply came within 15 seconds and
			// the album is still empty.
			case -0x2D: {
				Toast.makeText(mTabMainActivity, mTabMainActivity.getResources().getString(R.string.txtTimeOut),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 0x91: {
				Toast.makeText(mTabMainActivity, mTabMainActivity.getResources().getString(R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 0x92: {
				Toast.makeText(mTabMainActivity, mTabMainActivity.getResources().getString(R.string.txtNetWorkNever),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 0x93: {
				Toast.makeText(mTabMainActivity, mTabMainActivity.getResources().getString(R.string.txtNoNetWork),
						Toast.LENGTH_SHORT).show();
				break;
			}
			case 0x94: {
				Toast.makeText(mTabMainActivity, mTabMainActivity.getResources().getString(R.string.txtNoRecord),
						Toast.LENGTH_SHORT).show();
				break;
			}

			// Snapshot reply to the request in getThumbail. For command 16, the value that request
			// sends, it starts the channel the camera names and downloads thumbnails into the same
			// per-camera timelyvideo folder that createTargetFolder builds.
			case 2134: {
				int command = AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPictureResp2.getCommand(data);
				int chanel = AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPictureResp2.getChanel(data);
				switch (command) {
				case 16:
					downloadChannel1 = chanel;
					mCamera.start(downloadChannel1, Config.CAMERA_USERNAME, mCamera.getPassword());
					String str = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
							+ Environment.DIRECTORY_DCIM + "/Thumbnail/" + mCamera.getUID() + "/" + "timelyvideo" + "/";
					mCamera.startDownLoadThumbnail(downloadChannel1, str);
					break;
				default:
					break;
				}
				break;
			}

			case FILE_COUNT_IS_FAILE:
				Toast.makeText(mTabMainActivity, getResources().getString(R.string.media_request_photo_empty),
						Toast.LENGTH_SHORT).show();
				break;
			case FILE_SUCCESS:
				isFirstRequest = false;
				fillPhotodata();
				break;
			case HASDATA:
				if (mediaList.size() != 0) {
					for (MediasData md : mediaList) {
						String photoUrl = md.getUri();
						photoUrlList.add(photoUrl);
					}
				}
				break;
			default: {
				break;
			}
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Left-pads the index to four digits: 7 becomes "0007" and 42 becomes "0042"; strings of four
	 * or more characters, such as "1234", "12345" or "-1234", are unchanged.
	 */
	private String shortformat(short index) {
		String str = index + "";
		int len = str.length();
		if (len == 1) {
			str = "000" + str;
		} else if (len == 2) {
			str = "00" + str;
		} else if (len == 3) {
			str = "0" + str;
		}
		return str;
	}

	/**
	 * Sends the event list request over session channel 0, naming mCameraChannel and the time
	 * range inside the request, and does nothing without a camera. It arms a 15 second timer: if
	 * no reply has been handled by then, the timer closes the guard so later replies are dropped,
	 * and it posts -45 when the album is still empty.
	 */
	private void searchEventList(long time1, long time2, int file) {
		if (mCamera != null) {
			mCamera.sendIOCtrl(0, 2131,
					AVIOCTRLDEFs.SMsgAVIoctrlListEventReq.parseConent(mCameraChannel, time1, time2, (byte) file,
							(byte) 0));
			mIsSearchingEvent = true;
			isTimeout = false;
			handler0.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isTimeout == false) { // 标记着 此回调没有被执行过
						isTimeout = true;
						if (list_album == null || list_album.size() == 0) {
							Message message = handler0.obtainMessage();
							message.what = -45;
							handler0.sendMessage(message);
						}
					}

				}
			}, 15000);
		}
	}

	/**
	 * Groups list_album by a prefix of getTime(): the full string for 0, six characters for 1 and
	 * four for 2. Keys are de-duplicated in first-seen order, sorted ascending, then reversed. For
	 * keys X < Y and entries [X, Y, X], newList_times becomes [Y, X], mediaList becomes [Y, X, X]
	 * and headCountList becomes {0: 1, 1: 2}. Any other value leaves every list unchanged.
	 */
	private void initData(int time) {
		int num = 0;
		switch (time) {
		case 0:

			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days != null) {
				list_days.clear();
			}

			for (int i = 0; i < list_album.size(); i++) {
				list_times.add(list_album.get(i).getTime());
			}
			// 获取不重复集合
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);
			// 对其进行升序排序
			Collections.sort(newList_times);
			// 对其进行降序排序
			for (int i = newList_times.size() - 1; i >= 0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);

			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();
				for (int j = 0; j < list_album.size(); j++) {
					String createTime = list_album.get(j).getTime();
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_album.get(j));
					}
				}
				map_all.put(newList_times.get(i), list_days);
			}

			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}
			for (int i = 0; i < newList_times.size(); i++) {

				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).getTime().equals(newList_times.get(i))) {
						num++;
					}
				}
				headCountList.put(i, num);
				num = 0;
			}
			break;
		// Same steps as case 0, with each key cut to its first six characters.
		case 1:
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days != null) {
				list_days.clear();
			}

			for (int i = 0; i < list_album.size(); i++) {
				list_times.add(list_album.get(i).getTime().substring(0, 6));
			}
			// 获取不重复集合
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);
			// 对其进行升序排序
			Collections.sort(newList_times);
			// 对其进行降序排序
			for (int i = newList_times.size() - 1; i >= 0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);

			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();
				for (int j = 0; j < list_album.size(); j++) {
					String createTime = list_album.get(j).getTime().substring(0, 6);
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_album.get(j));
					}
				}
				map_all.put(newList_times.get(i), list_days);
			}

			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}
			for (int i = 0; i < newList_times.size(); i++) {

				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).getTime().substring(0, 6).equals(newList_times.get(i))) {
						num++;
					}
				}
				headCountList.put(i, num);
				num = 0;
			}
			break;
		// Same steps as case 0, with each key cut to its first four characters.
		case 2:
			list_times.clear();
			newList_times.clear();
			map_all.clear();
			temp_list.clear();
			mediaList.clear();
			headCountList.clear();
			if (list_days != null) {
				list_days.clear();
			}

			for (int i = 0; i < list_album.size(); i++) {
				list_times.add(list_album.get(i).getTime().substring(0, 4));
			}
			// 获取不重复集合
			newList_times = MyUtils.removeDuplicateWithOrder(list_times);
			// 对其进行升序排序
			Collections.sort(newList_times);
			// 对其进行降序排序
			for (int i = newList_times.size() - 1; i >= 0; i--) {
				temp_list.add(newList_times.get(i));
			}
			newList_times.clear();
			newList_times.addAll(temp_list);

			for (int i = 0; i < newList_times.size(); i++) {
				list_days = new ArrayList<MediasData>();
				for (int j = 0; j < list_album.size(); j++) {
					String createTime = list_album.get(j).getTime().substring(0, 4);
					if (newList_times.get(i).trim().equals(createTime)) {
						list_days.add(list_album.get(j));
					}
				}
				map_all.put(newList_times.get(i), list_days);
			}

			for (int i = 0; i < newList_times.size(); i++) {
				mediaList.addAll(map_all.get(newList_times.get(i)));
			}
			for (int i = 0; i < newList_times.size(); i++) {

				for (int j = 0; j < mediaList.size(); j++) {
					if (mediaList.get(j).getTime().substring(0, 4).equals(newList_times.get(i))) {
						num++;
					}
				}
				headCountList.put(i, num);
				num = 0;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Asks for event thumbnails with a snapshot request whose 80-byte index is filled with 1. It
	 * is sent only when both the session and channel 0 are connected; the reply is handled as 2134
	 * in handler0.
	 */
	private void getThumbail() {
		byte[] index = new byte[80];

		for (int i = 0; i < index.length; i++) {
			index[i] = 1;
		}

		if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0)) {
			mCamera.sendIOCtrl(mCameraChannel, 2133,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSnapPicture2.parseContent(16, 21, index));
		}

	}

	/**
	 * Builds DCIM/Thumbnail/<UID>/timelyvideo on external storage one level at a time, since mkdir
	 * creates only the last folder of a path. A SecurityException is ignored, and targetFolder is
	 * set whether or not the folders could be made.
	 */
	private void createTargetFolder() {
		File rootFolder = new File(
				Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + "/Thumbnail/");
		File cameraFolder = new File(rootFolder.getAbsolutePath() + "/" + mCamera.getUID());
		targetFolder = new File(cameraFolder.getAbsolutePath() + "/" + "timelyvideo");
		if (!rootFolder.exists()) {
			try {
				rootFolder.mkdir();
			} catch (SecurityException e) {
			}
		}
		if (!cameraFolder.exists()) {
			try {
				cameraFolder.mkdir();
			} catch (SecurityException e) {
			}
		}
		if (!targetFolder.exists()) {
			try {
				targetFolder.mkdir();
			} catch (SecurityException e) {
			}
		}
	}

	/**
	 * Closes any thumbnail download channel before playback, then passes the device identity,
	 * channel, event type 21, a fresh event UUID, the view credentials and the chosen event's time
	 * bytes. group and position must index mVideoList and that group's Info, as fillVideodata's
	 * taps provide.
	 */
	private void goPlayActivity(int group, int position) {
		if (downloadChannel1 != -1) {
			mCamera.stopDownLoadThumbnail(downloadChannel1);
			mCamera.stop(downloadChannel1);
			downloadChannel1 = -1;
		}

		Bundle extras = new Bundle();
		extras.putString("dev_uuid", mDevUUID);
		extras.putInt("camera_channel", mCameraChannel);
		extras.putInt("event_type", 21);
		extras.putString("event_uuid", UUID.randomUUID().toString());
		extras.putString("view_acc", view_acc);
		extras.putString("view_pwd", view_pwd);
		extras.putByteArray("event_time2", mVideoList.get(group).Info.get(position).media.getEvent_time().toByteArray());

		Intent intent = new Intent();
		intent.putExtras(extras);
		intent.setClass(mTabMainActivity, PlaybackActivity.class);
		startActivityForResult(intent, 126);
	}

	/**
	 * Pads to two digits for time fields: 5 becomes "05" and 12 stays "12".
	 */
	public String dateformate(int i) {
		if (i < 10) {
			return "0" + i;
		} else {
			return i + "";
		}
	}

	/**
	 * Closes the thumbnail download channel when the fragment stops and marks it closed so it is
	 * not stopped twice.
	 */
	@Override
	public void onStop() {
		super.onStop();
		// 停止下载缩略图
		if (downloadChannel1 != -1) {
			mCamera.stopDownLoadThumbnail(downloadChannel1);
			mCamera.stop(downloadChannel1);
			downloadChannel1 = -1;
		}
	}

	/**
	 * Unregisters before destruction so the camera stops calling into this fragment and its
	 * handler.
	 */
	@Override
	public void onDestroy() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	private void saveRecordingToSP(List<MediasData> spList) {
	}
}
