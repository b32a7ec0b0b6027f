/*
 * Lists the cameras from FragmentMainActivity.CameraList whose isShare flag is "1" and opens
 * CameraShareActivity for the one tapped. initData copies each matching camera's name and UID into
 * listShow, which MyAdapter renders by name alone, and a pull refresh rebuilds listShow from the
 * same static list. The tapped row's UID travels in the "dev_uid" extra, and the back button
 * returns to FragmentMainActivity by bringing it to the front.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.JH08Camera;
import com.jh08.utils.MyListView;
import com.jh08.utils.MyUtils;

import java.util.ArrayList;

public class CameraShareSelectActivity extends Activity implements View.OnClickListener{
	private ImageView goBack;
	private TextView title;
	private MyListView camListView;
	private MyAdapter adapter;
	/**
	 * Owned by this activity and rewritten only by initData, always on the main thread.
	 */
	private ArrayList<JH08Camera> listShow = new ArrayList<JH08Camera>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_camera_activity);
		MyApplication.getInstance().addActivity(this);
		initView();
		
		initData();
		initAdpater();
	}
	
	private void initAdpater() {
		adapter = new MyAdapter();
		camListView.setAdapter(adapter);
		
		
	}
	
	private void initData() {
		// Cleared first so a refresh replaces rows instead of appending duplicates; with flags
		// "1", "0", "1" the list ends with two cameras.
		listShow.clear();
		for(int i = 0; i <FragmentMainActivity.CameraList.size(); i++){
			if(FragmentMainActivity.CameraList.get(i).getIsShare().equals("1") ){
				// Copies only name and UID into a new JH08Camera, so rows hold no reference to the
				// entries in CameraList.
				JH08Camera jh08Camera = new JH08Camera();
				jh08Camera.setName(FragmentMainActivity.CameraList.get(i).getName());
				jh08Camera.setUID(FragmentMainActivity.CameraList.get(i).getUID());
				listShow.add(jh08Camera);
			}
		}
	}
	
	
	private void initView() {
		goBack = (ImageView) findViewById(R.id.goBack);
		camListView = (MyListView)findViewById(R.id.camListView);
		goBack.setOnClickListener(this);
		
		// The shared layout includes a loading area that this screen never uses, so it is hidden
		// at once.
		LinearLayout loading = (LinearLayout) findViewById(R.id.loading);
		loading.setVisibility(View.GONE);

		title = (TextView) findViewById(R.id.title);
		title.setText(getResources().getString(R.string.txtCameraShare));
		camListView.setOnItemClickListener(itemClickListener);
		camListView.setonRefreshListener(onRefreshListener);
	}
	private MyListView.OnRefreshListener onRefreshListener = new MyListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			// The background step only waits a second. The reload runs in onPostExecute on the
			// main thread, with the list disabled until refresh ends.
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					camListView.setEnabled(false);
					initData();
					adapter.notifyDataSetChanged();

					camListView.onRefreshComplete();
					camListView.setEnabled(true);
				}
			}.execute();
		}
	};
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Intent intent;
			Bundle bundle;
			intent = new Intent();
			bundle = new Bundle();
			// getItemId returns the position, so the UID comes from listShow at the same index as
			// the tapped row.
			bundle.putString("dev_uid", listShow.get((int) arg0.getAdapter().getItemId(position)).getUID());
			intent.setClass(CameraShareSelectActivity.this, CameraShareActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
			MyUtils.animationRunIn(CameraShareSelectActivity.this);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			Intent intent = new Intent(CameraShareSelectActivity.this, FragmentMainActivity.class);
			// Reorder-to-front brings an existing FragmentMainActivity instance forward when one
			// is in the task, instead of stacking a new one on top.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			MyUtils.animationRunOut(this);
			break;
		}
	}
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// Returns 0 for a null list so the view can ask for a count before any data exists.
			return listShow != null ? listShow.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return listShow.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHold viewHold;
			if(convertView == null){
				convertView = LayoutInflater.from(CameraShareSelectActivity.this).inflate(R.layout.select_cam_list_item, null);
				viewHold = new ViewHold();
				viewHold.UID = (TextView) convertView.findViewById(R.id.UID);
				viewHold.IP = (TextView) convertView.findViewById(R.id.ip);
				
				convertView.setTag(viewHold);
			}else{
				viewHold = (ViewHold) convertView.getTag();
			}
			
			// The row's UID field shows the camera name; the IP field is hidden for every row.
			viewHold.UID.setText(listShow.get(position).getName());
			viewHold.IP.setVisibility(View.GONE);
			
			return convertView;
		}

		class ViewHold{
			public TextView UID;
			public TextView IP;
		}
	}
}
