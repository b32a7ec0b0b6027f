/*
 * Feeds a ListView from two static lists on FragmentMainActivity, DeviceList and CameraList, which
 * are read in parallel by position. Each row shows the device snapshot, the camera name with an
 * optional share label, and a connected or disconnected icon. A loader listener can later set a
 * row's image by finding that row through its tag.
 */
package com.jh08.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.SyncImageLoader;

public class CameraListAdapter extends BaseAdapter {
	private Context context;
	private Activity activity;
	private ListView mListView;

	private SyncImageLoader imageLoader = null;

	ViewHold viewHold = null;

	/**
	 * Both callbacks look up the row whose tag equals the id; if no such row is found, nothing
	 * happens.
	 */
	SyncImageLoader.OnImageLoadListener imageLoadListener = new SyncImageLoader.OnImageLoadListener() {
		@Override
		public void onImageLoad(Integer id, Drawable drawable) {

			View view = mListView.findViewWithTag(id);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.bmp);
				iv.setBackgroundDrawable(drawable);

			}

		}

		@Override
		public void onError(Integer id) {
			View view = mListView.findViewWithTag(id);
			if (view != null) {
				ImageView iv = (ImageView) view.findViewById(R.id.bmp);
				// On failure the row falls back to the screenshot_no placeholder.
				iv.setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.screenshot_no));

			}

		}
	};

	public CameraListAdapter(Context context, ListView listView,
			Activity activity) {
		this.context = context;
		this.activity = activity;
		mListView = listView;

		imageLoader = new SyncImageLoader();

	}

	@Override
	public int getCount() {
		// The count follows DeviceList only, so CameraList must hold at least as many entries for
		// getView to succeed.
		if (FragmentMainActivity.DeviceList != null) {
			return FragmentMainActivity.DeviceList.size();
		} else {
			return 0;
		}

	}

	@Override
	public Object getItem(int position) {
		return FragmentMainActivity.DeviceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		View result = null;
		DeviceInfo mDeviceInfo = FragmentMainActivity.DeviceList.get(position);
		final MyCamera mCamera = FragmentMainActivity.CameraList.get(position);
		if (mDeviceInfo != null && mCamera != null) {
			// A new holder is built on every call and is not stored as the view's tag, so the
			// lookups repeat for recycled rows too.
			viewHold = new ViewHold();
			// Reuses a recycled row when one is passed in; otherwise inflates a new one without
			// attaching it to a parent.
			if (view == null) {
				view = LayoutInflater.from(context).inflate(
						R.layout.cameralistitem, null);
			}

			viewHold.bmp = (ImageView) view.findViewById(R.id.bmp);
			viewHold.name = (TextView) view.findViewById(R.id.name);
			viewHold.state = (ImageView) view.findViewById(R.id.state);

			viewHold.bmp.setImageBitmap(mDeviceInfo.Snapshot);
			MyCamera camera = FragmentMainActivity.CameraList.get(position);
			DeviceInfo device = FragmentMainActivity.DeviceList.get(position);
			// A share flag of "0" appends the localized share label in parentheses; for example,
			// name Cam1 becomes Cam1(label).
			if (camera.getIsShare().equals("0")) {
				viewHold.name.setText(mCamera.getName()
						+ "("
						+ context.getResources().getString(
								R.string.txtPictureViewShare) + ")");
			} else {
				viewHold.name.setText(mCamera.getName());
			}

			// Starts with the connected icon and switches to disconnected whenever Status differs
			// from the localized connected text, so any other status string shows as disconnected.
			viewHold.state.setImageResource(R.drawable.live_connect);
			if (!device.Status.equals(context.getResources().getString(
					R.string.home_fragment_camera_connected))) {
				viewHold.state.setImageResource(R.drawable.live_disconnect);
			}
			result = view;
		}
		return result;

	}

	class ViewHold {
		public ImageView bmp;
		public TextView name;
		public ImageView state;
	}
}
