/*
 * Shows camera host groups and their child devices in an expandable list, and talks to each host
 * camera to check its firmware or delete a child device. Tapping a group's up icon does one of
 * three things: shows a toast, opens the add-equipment screen, or sends request 2113 and waits up
 * to 6 seconds for reply 2114. Tapping a child's delete icon sends request 2339 with the device's
 * type and two address bytes, then waits for reply 2340. Replies reach receiveIOCtrlData, which
 * passes them to handler and removes the listener. The click handlers set myCamera,
 * smartHomeCamera_index, groupIndex, childIndex and isRequestTimeout before a request goes out,
 * and handler reads them when the reply arrives.
 */
package com.jh08.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.MyCamera;
import com.jh08.bean.SmartHomeCamera;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.oem_11.activity.SmartHome_AddEquipmentActivity;
import com.jh08.utils.MyUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.util.List;

public class MyCameraExpandableListAdapter extends BaseExpandableListAdapter implements IRegisterIOTCListener {
	private Context mContext;
	private List<SmartHomeCamera> samrtHomeCameraList ;
	/**
	 * Group and child position of the last requested delete; the 2340 reply handler removes the
	 * child at these positions.
	 */
	private int groupIndex,childIndex;
	private SmartHomeCamera.AddCamera addCamera;
	/**
	 * Camera the last request was sent to; receiveIOCtrlData ignores data from any other Camera
	 * instance.
	 */
	private MyCamera myCamera;
	/**
	 * Index of the last clicked group, passed as the "position" extra to the add-equipment screen,
	 * either at once or after the firmware reply.
	 */
	private int smartHomeCamera_index = -1;
	private boolean isRequestTimeout = true;//判断请求固件版本信息是否超时(默认为true，表示超时)，如果是false,才弹出对话框
	/**
	 * Keeps a reference to the caller's list rather than a copy, so a delete reply removes items
	 * from the caller's list too.
	 */
	public MyCameraExpandableListAdapter(List<SmartHomeCamera> samrtHomeCameraList,Context mContext){
		this.samrtHomeCameraList = samrtHomeCameraList;
		this.mContext = mContext;
	}
	
	/**
	 * Swaps in a new list and redraws; the delete reply handler also calls this after removing an
	 * item.
	 */
	public void RefreshExpandableListView(List<SmartHomeCamera> samrtHomeCameraList){
		this.samrtHomeCameraList = samrtHomeCameraList;
		notifyDataSetChanged();
	}
	
	/**
	 * The view must come from getGroupView, because this reads the GroupHolder stored in its tag.
	 */
	public void loadingAnimation(View view) {
        GroupHolder groupholeder=(GroupHolder) view.getTag();
        groupholeder.animation_icon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.rotate_animation));
	}

	@Override
	public int getGroupCount() {
		return samrtHomeCameraList.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return samrtHomeCameraList.get(groupPosition).groupItemList.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return samrtHomeCameraList.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return samrtHomeCameraList.get(groupPosition).groupItemList.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		final GroupHolder groupHolder;
		// A recycled row already carries its holder in the tag, so the views are looked up only
		// when a row is first inflated.
		if(convertView==null){
			groupHolder=new GroupHolder();
			convertView=View.inflate(mContext,R.layout.item_group_smarthome, null);
			groupHolder.camera_icon = (ImageView) convertView.findViewById(R.id.camera_icon);
			groupHolder.groupName = (TextView) convertView.findViewById(R.id.groupName);
			groupHolder.UID = (TextView) convertView.findViewById(R.id.UID);
			groupHolder.icon_up = (ImageView) convertView.findViewById(R.id.icon_up);
			groupHolder.animation_icon = (ImageView) convertView.findViewById(R.id.animation_icon);
			AnimationDrawable ad = (AnimationDrawable) groupHolder.animation_icon.getBackground();
		    convertView.setTag(groupHolder);
		}else{
			groupHolder=(GroupHolder) convertView.getTag();
		}
		// The click listener captures this final group, so a click acts on the group bound at that
		// moment even if the row is reused later.
		final SmartHomeCamera smartHomeCamera = samrtHomeCameraList.get(groupPosition);
		ImageLoader.getInstance().displayImage(smartHomeCamera.camera_iconUrl, groupHolder.camera_icon);
		groupHolder.groupName.setText(smartHomeCamera.Location);
		groupHolder.UID.setText(smartHomeCamera.mUID);
		groupHolder.icon_up.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				smartHomeCamera_index = smartHomeCamera.index;
				if(smartHomeCamera.platform == -1){//如果不是在线主机
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_camera_no), Toast.LENGTH_SHORT).show();
				}else if (smartHomeCamera.platform >= 114) {
					Intent intent = new Intent(mContext,SmartHome_AddEquipmentActivity.class);
					intent.putExtra("position", smartHomeCamera_index);
					mContext.startActivity(intent);
				}else{
					MyUtils.creatLoadingDialog(mContext);
					// Resets the flag so an earlier reply cannot hide this request's timeout; only
					// a 2114 reply sets it back to false.
					isRequestTimeout = true;
					myCamera = FragmentMainActivity.CameraList.get(smartHomeCamera.index);
					// Registered before sending so the reply can arrive; receiveIOCtrlData
					// unregisters after the first message from this camera.
					myCamera.registerIOTCListener(MyCameraExpandableListAdapter.this);
					if (myCamera != null) {
						// 向主机请求433固件版本信息
						myCamera.sendIOCtrl(0, 2113, new byte[4]);
					}
					// After 6000 ms, if no 2114 reply has cleared the flag, closes the loading
					// dialog and shows the no-433 toast.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(isRequestTimeout){//如果请求超时了
								MyUtils.stopLoadingDialog();
								Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_toast_no433), Toast.LENGTH_SHORT).show();
							}
						}
					}, 6000);
				}
			}
		});
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ChildHolder holder;
		if (convertView == null) {
			holder = new ChildHolder();
			convertView = View.inflate(mContext,R.layout.item_smart_child, null);
			holder.tv_smart_cameraname = (TextView) convertView.findViewById(R.id.tv_smart_cameraname);
			holder.delete_icon = (ImageView) convertView.findViewById(R.id.delete_icon);
			holder.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
			holder.smart_line = (ImageView) convertView.findViewById(R.id.smart_line);
			holder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
			convertView.setTag(holder);
		}else{
		    holder = (ChildHolder) convertView.getTag();
		}
		final SmartHomeCamera smartHomeCamera = samrtHomeCameraList.get(groupPosition);
		// With an empty item list, the row shows "no camera!" and hides both delete controls.
		if(samrtHomeCameraList.get(groupPosition).groupItemList.size()>0){
			addCamera = samrtHomeCameraList.get(groupPosition).groupItemList.get(childPosition);
			holder.tv_smart_cameraname.setText(addCamera.cameraName);
		}else{
			holder.tv_smart_cameraname.setText("no camera!");
			holder.delete_icon.setVisibility(View.GONE);
			holder.tv_delete.setVisibility(View.GONE);
		}

		holder.delete_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				MyUtils.creatLoadingTextDialog(mContext, mContext.getResources().getString(R.string.txt_delete));
				// 取当前点击的子项，而不是最后绑定的子项
				addCamera = samrtHomeCameraList.get(groupPosition).groupItemList.get(childPosition);
				// Each field is cast to a byte, keeping only its low 8 bits; for example, 300
				// becomes 44.
				byte type = (byte) addCamera.type;
				byte cameraaddr1 = (byte) addCamera.cameraddr1;
				byte cameraaddr2 = (byte) addCamera.cameraddr2;
		        byte[] SMsgAVIoctrlDel433DeviceReq = new  byte[3];
		        SMsgAVIoctrlDel433DeviceReq[0] = type ;
		        SMsgAVIoctrlDel433DeviceReq[1] = cameraaddr1;
		        SMsgAVIoctrlDel433DeviceReq[2] = cameraaddr2;
		        myCamera = FragmentMainActivity.CameraList.get(smartHomeCamera.index);
		        myCamera.registerIOTCListener(MyCameraExpandableListAdapter.this);
		        // 请求删除433设备
		        myCamera.sendIOCtrl(0, 2339, SMsgAVIoctrlDel433DeviceReq);
		        // Records the clicked positions so the 2340 reply handler knows which child to
		        // remove.
		        groupIndex = groupPosition;
		        childIndex = childPosition;
			}
		});
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildHolder {
		TextView tv_smart_cameraname;
		ImageView delete_icon;
		TextView tv_delete;
		ImageView smart_line;
		LinearLayout ll_line;
	}

	class GroupHolder {
		ImageView camera_icon;
		TextView groupName;
		TextView UID;
		ImageView icon_up;
		ImageView animation_icon;
	}

	/**
	 * Only IOCtrl data is used; the other listener callbacks do nothing.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel,int avChannel) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel,Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel,long timestamp, int avSeriesNo, int utcSec, int utcMs, int frameIndex) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel,int avIOCtrlMsgType, byte[] data) {
		// Matches by identity with the camera last asked. Any message type from that camera is
		// forwarded, then the listener is removed, so each request handles one reply.
		if(myCamera == camera){
			Bundle bundle = new Bundle();
			bundle.putInt("sessionChannel", sessionChannel);
			bundle.putByteArray("data", data);
			Message msg = new Message();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
			myCamera.unregisterIOTCListener(this);
		}
	}

	/**
	 * Built by the no-argument Handler constructor in a field initializer, so it posts to the
	 * looper of the thread that creates the adapter.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");
			switch (msg.what) {
			case 2340: // 删除433设备的应答
				// Waits 2000 ms, removes the child at groupIndex/childIndex if the lists are
				// non-empty, refreshes the list, and closes the delete dialog.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(samrtHomeCameraList.size()>0){
							if(samrtHomeCameraList.get(groupIndex).groupItemList.size()>0){
								samrtHomeCameraList.get(groupIndex).groupItemList.remove(childIndex);
							}	
						}
						RefreshExpandableListView(samrtHomeCameraList);
						MyUtils.stopLoadingTextDialog();
					}
				}, 2000);
				break;
			case 2114: // 433固件版本信息的应答
				// Clearing the flag makes the pending 6-second timeout runnable do nothing.
				isRequestTimeout = false;
				MyUtils.stopLoadingDialog();
				// The byte at offset 43 becomes a signed int, saved under the camera UID in
				// "platformid" preferences. For example, 120 opens the add screen, 100 shows the
				// toast, and bytes above 127 read as negative.
				int versionNumber433 =  data[43];
				SharedPreferences myPreferences = mContext.getSharedPreferences("platformid", 0);
				myPreferences.edit().putInt(myCamera.getUID(), versionNumber433).commit();
				if(versionNumber433>=114){
					Intent intent = new Intent(mContext, SmartHome_AddEquipmentActivity.class);
					intent.putExtra("position", smartHomeCamera_index);
					mContext.startActivity(intent);
				}else{
					Toast.makeText(mContext, mContext.getResources().getString(R.string.txt_toast_no433), Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};
}
