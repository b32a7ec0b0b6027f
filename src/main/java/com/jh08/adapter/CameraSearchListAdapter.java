/*
 * Lists camera UID strings, one row each, showing the UID and a bind button that reports that UID
 * to a registered CameraStartBingListener. The list can be swapped through
 * notifyDataSetChanged(list), which also refreshes the view.
 */
package com.jh08.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.listener.CameraStartBingListener;
import com.jh08.oem_11.activity.R;

import java.util.ArrayList;

public class CameraSearchListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<String> uidList = new ArrayList<String>();
	private CameraStartBingListener cameraBingListener;
	ViewHold viewHold = null;
	
	public CameraSearchListAdapter(Context context,ArrayList<String> list) {
		this.context = context;
		// The caller's list is used directly, replacing the empty default list.
		uidList = list;
	}
	public void registerCameraBingListener(CameraStartBingListener listener){
		cameraBingListener = listener;
	}
	public void notifyDataSetChanged(ArrayList<String> list){
		uidList = list;
		notifyDataSetChanged();
		
	}
	@Override
	public int getCount() {
		// A null list yields no rows instead of failing.
		if(uidList!=null){
			return uidList.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return uidList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// The holder is created once per inflated row and kept in its tag, so recycled rows skip
		// the findViewById calls.
		if(view==null){
			viewHold = new ViewHold();
			view = LayoutInflater.from(context).inflate(R.layout.add_camera_search_list_item, null);
			viewHold.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHold.icon = (ImageView)view.findViewById(R.id.icon);
			viewHold.tv_uid = (TextView) view.findViewById(R.id.tv_uid);
			viewHold.bt_bind =  (Button) view.findViewById(R.id.bt_bind);
			view.setTag(viewHold);
		}else{
			viewHold = (ViewHold)view.getTag();
		}
		viewHold.tv_uid.setText(uidList.get(position));
		// Reassigned on every bind because a recycled button would otherwise report its previous
		// row. The listener and the UID are read at click time, so a later registration or list
		// swap takes effect.
		viewHold.bt_bind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cameraBingListener != null){
					cameraBingListener.onCameraStartBind(uidList.get(position));
				}
			}
		});
		return view;
	}
	class ViewHold{
		public TextView tv_name;
		public ImageView icon;
		public TextView tv_uid;
		public Button bt_bind;
	}
	
}
