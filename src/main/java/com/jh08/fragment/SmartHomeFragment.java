/*
 * Shows, for each camera in the main activity's list whose share flag is not "0", a group row
 * whose children are the wireless sensors that camera reports. Loading asks the cameras one at a
 * time: a list request goes to one camera, receiveIOCtrlData forwards its reply to the handler,
 * and the handler fills that camera's group and then sends the request to the next qualifying
 * camera. myCamera and recordCamera hold the camera being asked and its position, and sendIONum
 * counts cameras handled in the round. onResume can start a one-camera round for an index saved
 * under "TYPEID".
 */
package com.jh08.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.jh08.adapter.MyCameraExpandableListAdapter;
import com.jh08.bean.MyCamera;
import com.jh08.bean.SmartHomeCamera;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;
import com.jh08.utils.SharedPreUtil;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@SuppressLint({ "HandlerLeak", "InflateParams" })
public class SmartHomeFragment extends Fragment implements IRegisterIOTCListener{
	
	// Camera currently asked for its sensor list; receiveIOCtrlData forwards messages only from
	// this instance, and onStop and onDestroy unregister from it.
	private MyCamera myCamera;
	
	// One entry per camera whose share flag is not "0", built by initCameraList; each entry's
	// index points back into FragmentMainActivity.CameraList.
	private List<SmartHomeCamera> smartHomeCameraList = null;
	
	private ExpandableListView smarthome_expandlist;
		
	//----------------------------
	private FragmentMainActivity mMainActivity;
	private MyCameraExpandableListAdapter myCameraExpandableListAdapter;
	// Bound of the request round: the camera count at load time, or 1 for the round started in
	// onResume.
	private int camerasize;
	// Cameras handled in the current round, answered and skipped alike; reset to 0 when the round
	// ends.
	private int sendIONum = 0;
	private boolean istimeout = true;
	private Context mContext;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor; 
	List<Integer> platformid = new ArrayList<Integer>(); 
	
	// Request and response codes come in pairs, each response being its request plus one; only the
	// list pair is sent and handled here.
	public static final int IOTYPE_USER_IPCAM_ADD_433_DEVICE_REQ = 0x921;
	public static final int OTYPE_USER_IPCAM_ADD_433_DEVICE_RESP = 0x922;
	public static final int IOTYPE_USER_IPCAM_DEL_433_DEVICE_REQ = 0x923;
	public static final int IOTYPE_USER_IPCAM_DEL_433_DEVICE_RESP = 0x924;
	
	public static final int IOTYPE_USER_IPCAM_LIST_433_DEVICE_REQ = 0x925;
	public static final int IOTYPE_USER_IPCAM_LIST_433_DEVICE_RESP = 0x926;
	
	private boolean isFirstSendIOCtr = true;
	private boolean isAddResponse = false;
	
	// -----------------------------
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be FragmentMainActivity; any other activity fails here with a
		// ClassCastException carrying its toString text.
		try {
			mMainActivity = (FragmentMainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DeviceController callback interface.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.i("SmartHomeFragment", "============onCreate");
		super.onCreate(savedInstanceState);
		mContext = mMainActivity;
		smartHomeCameraList = new ArrayList<SmartHomeCamera>();
		// initData sends the first list request, so a reply can reach the handler before
		// onCreateView builds the adapter; the handler creates one itself if none exists yet.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("AAA", "=========onCreateView=======");
		View view = inflater.inflate(R.layout.camera_smarthome_fragment, null);
		initView(view);
		initAdapter();
		return view;
	}
	




	// Position in CameraList of the last camera sent a list request, or -1; the handler resumes
	// its search one past it.
	private int recordCamera = -1;
	private int clickgroupid = -1;
	
	@Override
	public void onResume() {
		super.onResume();
		
		// -2 marks "nothing saved"; writing -2 back makes a saved index apply to one resume only.
		int typeid = SharedPreUtil.getInt(mContext, "TYPEID", -2);
		if (typeid != -2) {
			clickgroupid = typeid;
			SharedPreUtil.savedInt(mContext, "TYPEID", -2);
			isAddResponse = true;
			// A round of one: after this camera's reply sendIONum reaches 1, equals camerasize,
			// and the handler refreshes the list instead of asking more cameras.
			camerasize = 1;
			myCamera = FragmentMainActivity.CameraList.get(typeid);
			myCamera.registerIOTCListener(this);
			final byte[] SMsgAVIoctrlList433DeviceReq = new byte[4];
			MyUtils.creatLoadingDialog(mContext);
			handler.postDelayed(new Runnable() {
				public void run() {
					myCamera.sendIOCtrl(
							0,
							SmartHomeFragment.IOTYPE_USER_IPCAM_LIST_433_DEVICE_REQ,
							SMsgAVIoctrlList433DeviceReq);
				};
			}, 1000);
		}
		// Posted on every resume, so the loading dialog closes after eight seconds even if no
		// reply arrives.
		handler.postDelayed(new Runnable() {
			public void run() {
				MyUtils.stopLoadingDialog();
			};
		}, 8000);
	}
	
	
	private void initAdapter() {
		myCameraExpandableListAdapter = new MyCameraExpandableListAdapter(
				smartHomeCameraList, mContext);
		smarthome_expandlist.setAdapter(myCameraExpandableListAdapter);
	}
		
	/**
	 * 组item和子item点击事件
	 */
	private void initView(View view) {
		smarthome_expandlist = (ExpandableListView) view.findViewById(R.id.expandSmarthomelist);

		smarthome_expandlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				SmartHomeCamera group = smartHomeCameraList.get(groupPosition);
				int size = group.groupItemList.size();
				
				// Returning false lets the list expand or collapse the group itself.
				return false;
			}
		});

		smarthome_expandlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
				return false;
			}
		});

	}
	
	private void initData() {
		// Groups are built before any request so the handler can find the group of the camera that
		// answers.
		initCameraList();
		camerasize = FragmentMainActivity.CameraList.size();
		
		if (camerasize > 0) {
			for (int i = 0; i < camerasize; i++) {
				myCamera = FragmentMainActivity.CameraList.get(i);
				// Only the first camera whose share flag is not "0" is asked here; the rest are
				// reached one at a time from the handler.
				if (!myCamera.getIsShare().equals("0")) {
					recordCamera = i;
					myCamera.registerIOTCListener(this);
					byte[] SMsgAVIoctrlList433DeviceReq = new byte[4];
					myCamera.sendIOCtrl(
							0,
							SmartHomeFragment.IOTYPE_USER_IPCAM_LIST_433_DEVICE_REQ,
							SMsgAVIoctrlList433DeviceReq);
					break;
				}
			}
		}
	}
	
	private void initCameraList() {

		if (FragmentMainActivity.CameraList != null
				&& FragmentMainActivity.DeviceList != null) {

			// Cleared first, so calling this again rebuilds the groups instead of adding
			// duplicates.
			smartHomeCameraList.clear();
			for (int i = 0; i < FragmentMainActivity.CameraList.size(); i++) {
				if (i < FragmentMainActivity.CameraList.size()) {
					if (!FragmentMainActivity.CameraList.get(i).getIsShare().equals("0")) {
						SmartHomeCamera smartCamera = new SmartHomeCamera();
						smartCamera.Location = FragmentMainActivity.CameraList.get(i).getName();
						smartCamera.index = i;
						smartCamera.mUID = FragmentMainActivity.CameraList.get(i).getUID();
						smartCamera.platform = FragmentMainActivity.CameraList.get(i).getPlatformId();

						// getSnapPath returns the folder without a trailing separator, hence the
						// added "/" before <UID>.jpg.
						File file = new File(getSnapPath()
								+ "/"
								+ FragmentMainActivity.CameraList.get(i)
										.getUID() + ".jpg");

						if (file.exists()) {

							smartCamera.camera_iconUrl = "file://"
									+ file.getAbsolutePath();

						} else {
							smartCamera.camera_iconUrl = "";
						}

						smartHomeCameraList.add(smartCamera);
					}
				}
			}
		}
	}
		
	// Built without a Looper argument, so it runs messages on the thread that constructs the
	// fragment, one reply at a time.
	private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				Bundle bundle = msg.getData();
				byte[] data = bundle.getByteArray("data");
				bundle.getInt("sessionChannel");
				switch (msg.what) {
				//无线列表查询响应
				case IOTYPE_USER_IPCAM_LIST_433_DEVICE_RESP:
						
					if (isAddResponse) {
						istimeout  = false;
					}
					
					// The first payload byte is the sensor count, read as a signed byte; a null or
					// empty payload gives 0, and a byte above 127 reads as negative, which skips
					// the whole update below.
					int count = (data != null && data.length > 0) ? data[0] : 0;
					byte[][] SMsgAVIoctrlList433DeviceResp = new byte[8][3];
					if (count > 0) {
						// Clamped to the 8 rows of the table and to the full 3-byte entries
						// present: with 10 bytes and a count of 5, (10 - 1) / 3 = 3 entries are
						// read.
						count = Math.min(count, Math.min(SMsgAVIoctrlList433DeviceResp.length, (data.length - 1) / 3));
					}
					// A camera without sensors (count 0) still passes the round on.
					if(count >= 0){
						
							for(int i =0; i<count; i++){
								// Entry i starts at byte 1 + 3i and holds the sensor type, then
								// two address bytes.
								System.arraycopy(data, i*3 + 1, SMsgAVIoctrlList433DeviceResp[i], 0, 3);
							}
							// The entries replace those of the group of the camera that answered.
							SmartHomeCamera answered = null;
							for(SmartHomeCamera smartHomeCamera : smartHomeCameraList){
								// Matches by position in CameraList; each group whose index equals
								// that position has its old children cleared.
								if(smartHomeCamera.index == FragmentMainActivity.CameraList.indexOf(myCamera)){
									answered = smartHomeCamera;
									answered.groupItemList.clear();
								}
							}
							for(int i =0; i<count; i++){
								
								SmartHomeCamera.AddCamera ac = new SmartHomeCamera.AddCamera();
								// Types 0x24, 0x25 and 0x26 get a type and a name string; any
								// other type keeps type 0 and a null name but is still added.
								if(SMsgAVIoctrlList433DeviceResp[i][0] == 0x24){
									ac.type = SMsgAVIoctrlList433DeviceResp[i][0];
									ac.cameraName = getResources().getString(R.string.txt_samrtdoor);
								}else if(SMsgAVIoctrlList433DeviceResp[i][0] == 0x25){
									ac.type = SMsgAVIoctrlList433DeviceResp[i][0];
									ac.cameraName = getResources().getString(R.string.txt_smoke_detector);
								}else if(SMsgAVIoctrlList433DeviceResp[i][0] == 0x26){
									ac.type = SMsgAVIoctrlList433DeviceResp[i][0];
									ac.cameraName = getResources().getString(R.string.txt_SmartSens);
								}
								
								// Address bytes stay signed, so a byte above 0x7F becomes a
								// negative int.
								ac.cameraddr1 = SMsgAVIoctrlList433DeviceResp[i][1];
								ac.cameraddr2 = SMsgAVIoctrlList433DeviceResp[i][2];
								
								if(answered != null){
									answered.groupItemList.add(ac);
									
									Log.i("smarthome", "add 433 name:"+ ac.cameraName);
								}
							}
							sendIONum++;
							if(sendIONum < camerasize){
								for(int i = recordCamera + 1; i < camerasize; i ++){
									myCamera = FragmentMainActivity.CameraList.get(i);
									// The next camera is picked by a platform id of at least 0x72;
									// each camera below that is counted as handled and passed
									// over.
									if(myCamera.getPlatformId() >= 0x72 && myCamera != null){
										recordCamera = i;
										myCamera.registerIOTCListener(SmartHomeFragment.this);
										byte[] SMsgAVIoctrlList433DeviceReq = new byte[4];
										myCamera.sendIOCtrl(
												0,
												SmartHomeFragment.IOTYPE_USER_IPCAM_LIST_433_DEVICE_REQ,
												SMsgAVIoctrlList433DeviceReq);
										// Returning leaves the loading dialog open and the list
										// unrefreshed until the next reply arrives.
										return;
									}else{
										sendIONum ++;
									}
								}
							}
								
								// Reached once no further camera is asked; the collected groups go
								// to the adapter and the round counter is reset.
								if(myCameraExpandableListAdapter == null){
									myCameraExpandableListAdapter = new MyCameraExpandableListAdapter(smartHomeCameraList, mContext);
								}else{
									myCameraExpandableListAdapter.RefreshExpandableListView(smartHomeCameraList);
								}
								sendIONum = 0;
					}
					MyUtils.stopLoadingDialog();
					break;
				}
			}
		};
		
		// Makes the DCIM/LastFrame folder on external storage if missing (only its last level,
		// ignoring mkdir's result and any SecurityException) and returns its absolute path, from
		// which File drops the trailing separator.
		public static String getSnapPath() {
			File rootFolder = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ Environment.DIRECTORY_DCIM + "/LastFrame/");
	
			if (!rootFolder.exists()) {
				try {
					rootFolder.mkdir();
	
				} catch (SecurityException se) {
	
				}
			}
	
			return new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ Environment.DIRECTORY_DCIM + "/LastFrame/")
					.getAbsolutePath();
		}
	
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int infotype) {
	
	}
	
	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	
	}
	
	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,long bitRate, int frameRate, int onlineNm, int frameCount, int incompleteFrameCount) {
	
	}
	
	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
	
		// Messages from any other camera are ignored.
		if(myCamera == camera) {
	
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
	
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
			// The listener is removed after the first message forwarded from this camera, whatever
			// its type; the handler acts only on the list response, and each new request registers
			// again.
			myCamera.unregisterIOTCListener(this);
		}
	}
	
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Unregisters from the current camera only; cameras asked earlier had their listener
		// removed when they replied.
		if(myCamera != null){ 	
			myCamera.unregisterIOTCListener(this);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myCamera != null){ 	
			myCamera.unregisterIOTCListener(this);
		}
	}

}
