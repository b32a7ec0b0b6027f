/*
 * Hosts a two-tab screen, with MessageFragment on the first tab and AlbumFragment on the second,
 * and drives a shared title bar that switches the album tab between browsing and a multi-select
 * edit mode. onCreate copies the launching Intent's extras into public fields and keeps the Bundle
 * so fragments can fetch it through sendBundleData. initView then builds the tabs and routes the
 * header buttons to onClick. The edit, select-all, cancel and delete actions each look up the
 * album fragment by its tab tag, which is the localized album tab title, call into it and toggle
 * header views between the two modes. Leaving goes to FragmentMainActivity with the stored push
 * Bundle when the app-wide push flag is set, and otherwise to LiveViewActivity.
 */
package com.jh08.oem_11.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.jh08.Application.MyApplication;
import com.jh08.bean.MyCamera;
import com.jh08.fragment.AlbumFragment;
import com.jh08.fragment.MessageFragment;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.IntentTools;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * TabHost的主页面
 */
public class TabMainActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * One event record with a type, a status and either a raw long time or a device time-of-day
	 * value, plus a read flag; each instance gets its own random UUID at construction, which
	 * getUUID returns as text.
	 */
	public class EventInfo
	{

		public static final int EVENT_READED = 1;
		public static final int EVENT_RECORD = 2;
		public static final int EVENT_UNREADED = 0;
		public String uri;
		private UUID m_uuid = UUID.randomUUID();
		public int EventType = 0;
		public long Time = 0;
		public int EventStatus;
		public AVIOCTRLDEFs.STimeDay EventTime;
		public boolean IsRead;

		/**
		 * Used when the time is a plain long; EventTime stays null and IsRead stays false.
		 */
		public EventInfo(int eventType, long time, int status) {
			this.EventType = eventType;
			this.Time = time;
			this.EventStatus = status;
		}

		/**
		 * Used when the time comes as an STimeDay; Time stays 0.
		 */
		public EventInfo(int event, AVIOCTRLDEFs.STimeDay time, int status, boolean read) {
			this.EventType = event;
			this.EventTime = time;
			this.EventStatus = status;
			this.IsRead = read;
		}

		public String getUUID() {
			return this.m_uuid.toString();
		}
	}

	//FragmentTabHost
	private FragmentTabHost mTabHost;
	//布局填充器
	private LayoutInflater layoutInflater;
	//FragmentTabHost中的Fragment
	private Fragment albumFragment;
	//属性
	public boolean isJpush;
	/**
	 * These fields are filled from the launching Intent's extras in onCreate and keep their
	 * initial values only when the Intent has no extras.
	 */
	public int version;
	public String mDevUID;
	public String mDevUUID;
	public String dev_nickname = "";
	private MyCamera mCamera;
	public int mCameraChannel;
	public int mSelectedChannel;
	public String mConnStatus = "";
	public String currentOffset = "";
	public String view_acc = "";
	public String view_pwd = "";
	public String images_path;
	/**
	 * -1 survives only when there are no extras at all; with extras but no "platform" key, getInt
	 * yields 0.
	 */
	public int platform = -1;
	private Bundle bundle;
	RandomAccessFile raf = null;
	//FragmentTabHost中的TAB信息
	private Class[] fragmentArray = {
			MessageFragment.class,
			AlbumFragment.class
	};
	//FragmentTabHost中的TAB图片
	private int[] mImageViewArray = {
			R.drawable.message_press,
			R.drawable.photo_normal
	};
	//FragmentTabHost中的TAB文字
	private String[] mTextviewArray = new String[2];
	//FragmentTabHost中的TAB
	private TabWidget tabWidget;
	private TabHost.TabSpec tabSpec;
	//顶部控件
	public ImageView iv_back;
	public ImageView iv_edit;
	public TextView tv_back;
	public TextView tv_edit;
	public TextView tv_cancel;
	public RelativeLayout rl_gc;
	public ImageView iv_gc;
	public TextView tv_all_select;
	public RelativeLayout rl_tab_fragment;
	public TextView tv_title;
	/**
	 * Set by getTabItemView for tab 0 (the _1 pair) and tab 1 (the _2 pair), so onTabChanged can
	 * restyle both indicators.
	 */
	public ImageView imageView_1;
	public ImageView imageView_2;
	public TextView textView_1;
	public TextView textView_2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be called before setContentView, or the platform rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main_tab_layout);
		MyApplication.getInstance().addActivity(this);
		//接收Bundle
		bundle = getIntent().getExtras();
		//接受数据
		if (bundle != null) {
			isJpush = bundle.getBoolean("JPUSH", false);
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
		initView();
	}

	/**
	 * 初始化控件
	 * 
	 * @return void
	 */
	private void initView(){
		//Tab按键显示内容
		mTextviewArray[0] = getResources().getString(R.string.message_tab_name);
		// Tab titles double as tab tags, so the album fragment is later found with
		// findFragmentByTag(mTextviewArray[1]); this order must match fragmentArray.
		mTextviewArray[1] = getResources().getString(R.string.album_tab_name);
		//取得布局填充器
		layoutInflater = LayoutInflater.from(this);
		//头部控件
		iv_back = (ImageView) findViewById(R.id.back);
		iv_edit = (ImageView) findViewById(R.id.iv_edit);
		tv_back = (TextView) findViewById(R.id.tv_back);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		rl_gc = (RelativeLayout) findViewById(R.id.rl_gc);
		iv_gc = (ImageView) findViewById(R.id.iv_gc);
		tv_all_select = (TextView) findViewById(R.id.tv_all_select);
		tv_title = (TextView) findViewById(R.id.tv_title);
		//配置点击事件
		iv_back.setOnClickListener(this);
		iv_edit.setOnClickListener(this);
		iv_gc.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_all_select.setOnClickListener(this);
		//TabHost
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		//Fragment布局
		rl_tab_fragment = (RelativeLayout) findViewById(R.id.rl_tab_fragment);
		// setup must run before any addTab call; tab fragments are placed into the realtabcontent
		// container.
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		//添加Fragment
		int count = fragmentArray.length;
		// One tab per fragmentArray entry: index i pairs fragmentArray[i] with mImageViewArray[i]
		// and mTextviewArray[i], so both arrays need at least as many entries.
		for(int i = 0; i < count; i++) { 		  
			tabSpec = mTabHost.newTabSpec(mTextviewArray[i]).setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}
		//tabHost标签切换监听
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){
			@Override
			public void onTabChanged(String txt) {//标签切换时候触发
				// The callback receives the tab tag, i.e. the tab title. It gives the selected tab
				// the pressed text color and icon and the other tab the normal ones; any other tag
				// changes nothing.
				if(txt.equals(mTextviewArray[0])){//消息
					textView_1.setTextColor(getResources().getColor(R.color.tab_message_press_txt));
					imageView_1.setImageResource(R.drawable.message_press);
					textView_2.setTextColor(getResources().getColor(R.color.tab_message_normal_txt));
					imageView_2.setImageResource(R.drawable.photo_normal);
				}else if(txt.equals(mTextviewArray[1])){//相册
					textView_2.setTextColor(getResources().getColor(R.color.tab_message_press_txt));
					imageView_2.setImageResource(R.drawable.tab_photo_press);
					textView_1.setTextColor(getResources().getColor(R.color.tab_message_normal_txt));
					imageView_1.setImageResource(R.drawable.message_normal);
				}
			}});
	}

	/** 捕捉手机返回键 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the push flag is set and a push Bundle is stored, back returns to
		// FragmentMainActivity carrying that Bundle, otherwise to LiveViewActivity; the flag is
		// cleared on both paths so later exits take the plain route.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			if(MyApplication.isFromJpush&&MyApplication.jpushBundle!=null)
			{
				MyApplication.isFromJpush = false;
				intent.setClass(TabMainActivity.this, FragmentMainActivity.class);
			    // REORDER_TO_FRONT brings an existing instance of the target forward instead of
			    // stacking a new one.
			    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    intent.putExtras(MyApplication.jpushBundle);
				startActivity(intent);
				finish();
			}
			else {
				MyApplication.isFromJpush = false;
				intent.setClass(TabMainActivity.this, LiveViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
			MyUtils.animationRunOut(TabMainActivity.this);
		}
		if (KeyEvent.KEYCODE_HOME == keyCode) {
			startActivity(IntentTools.startHOMEActivity(this));
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 取消按键
	 * @return void
	 */
	private void cancel()
	{
		//返回按键可见
		iv_back.setVisibility(View.VISIBLE);
		tv_back.setVisibility(View.VISIBLE);
		//编辑按键可见
		iv_edit.setVisibility(View.VISIBLE);
		tv_edit.setVisibility(View.VISIBLE);
		//Tab Fragment可见
		rl_tab_fragment.setVisibility(View.VISIBLE);
		//垃圾桶布局不可见
		rl_gc.setVisibility(View.GONE);
		//取消按键不可见
		tv_cancel.setVisibility(View.GONE);
		//全选设置为默认文本
		tv_all_select.setText(this.getResources().getString(R.string.media_select_all));
		//设置全选按键不可见
		tv_all_select.setVisibility(View.GONE);
		//取得相册Fragment
		if (albumFragment == null) {
			// Lazy lookup by the album tab's title tag; the cast below relies on that fragment
			// already being attached. cancel then undoes everything clickEdit changed in the
			// header.
			albumFragment = getSupportFragmentManager().findFragmentByTag(mTextviewArray[1]);
		}
		//取消全选
		((AlbumFragment) albumFragment).cancelAll();
		//设置为非编辑模式
		((AlbumFragment) albumFragment).setEditModel(false);
		//设置标题未默认值
		tv_title.setText(this.getResources().getString(R.string.main_tab_title));
	}
	
	/**
	 * 全选、不全选
	 * 
	 * @return void
	 */
	private void selectAll(){
		//取得相册Fragment
		if (albumFragment == null) {
			albumFragment = getSupportFragmentManager().findFragmentByTag(mTextviewArray[1]);
		}
		// The button's current text is the toggle state. "Select all" selects everything, sets the
		// delete icon to delete_ok and flips the text to "select nothing"; the reverse path
		// restores delete_no. Any other text leaves everything as is.
		if (tv_all_select.getText().equals(this.getResources().getString(R.string.media_select_all))) {
			//设置按键的背景图片
			iv_gc.setBackgroundResource(R.drawable.delete_ok);
			//全选
			((AlbumFragment) albumFragment).selectAll();
			//设置全选按键的文本
			tv_all_select.setText(this.getResources().getString(R.string.media_select_nothing));
		} else if (tv_all_select.getText().equals(this.getResources().getString(R.string.media_select_nothing))) {
			//设置按键的背景图片
			iv_gc.setBackgroundResource(R.drawable.delete_no);
			//全不选
			((AlbumFragment) albumFragment).cancelAll();
			//设置全选按键的文本
			tv_all_select.setText(this.getResources().getString(R.string.media_select_all));
		}
	}
	
	/**
	 * 点击编辑事件
	 * @return void
	 */
	private void clickEdit(){
		//取得相册Fragment
		if (albumFragment == null) {
			albumFragment = getSupportFragmentManager().findFragmentByTag(mTextviewArray[1]);
		}
		//设置为编辑模式
		((AlbumFragment) albumFragment).setEditModel(true);
		//设置Title
		tv_title.setText(this.getResources().getString(R.string.media_select));
		//设置所有不必要按键不可见
		iv_back.setVisibility(View.GONE);
		tv_back.setVisibility(View.GONE);
		iv_edit.setVisibility(View.GONE);
		tv_edit.setVisibility(View.GONE);
		rl_tab_fragment.setVisibility(View.GONE);
		rl_gc.setVisibility(View.VISIBLE);
		tv_cancel.setVisibility(View.VISIBLE);
		tv_all_select.setVisibility(View.VISIBLE);
	}

	/**
	 * 取得自定义View
	 * @param index
	 * @return View
	 */
	private View getTabItemView(int index){
		View view = layoutInflater.inflate(R.layout.item_tab_view, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		TextView textView = (TextView) view.findViewById(R.id.textview);
		//设置背景
		imageView.setImageResource(mImageViewArray[index]);
		//设置文字
		textView.setText(mTextviewArray[index]);
		//设置文本为默认颜色
		textView.setTextColor(getResources().getColor(R.color.tab_message_normal_txt));
		// Tab 0 is selected by default, so its text starts in the pressed color; its icon is
		// already message_press from mImageViewArray.
		if (index == 0) {
			textView_1 = textView;
			imageView_1 = imageView;
			textView_1.setTextColor(getResources().getColor(R.color.tab_message_press_txt));
		}else if(index == 1){
			textView_2 = textView;
			imageView_2 = imageView;
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		//Intent
		Intent intent = new Intent();
		switch (v.getId()) {
		// Same exit logic as the hardware back key in onKeyDown.
		case R.id.back:
			if(MyApplication.isFromJpush&&MyApplication.jpushBundle!=null)
			{
				MyApplication.isFromJpush = false;
				intent.setClass(TabMainActivity.this, FragmentMainActivity.class);
			    intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			    intent.putExtras(MyApplication.jpushBundle);
				startActivity(intent);
				finish();
			}
			else {
				MyApplication.isFromJpush = false;
				intent.setClass(TabMainActivity.this, LiveViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
			}
			MyUtils.animationRunOut(TabMainActivity.this);
			break;
		// Leaving edit mode also resets the delete icon, since selectAll may have set it to
		// delete_ok.
		case R.id.tv_cancel://取消 
			cancel();
			//设置按键的背景图片
			iv_gc.setBackgroundResource(R.drawable.delete_no);
			break;
		case R.id.iv_edit://编辑
			clickEdit();
			break;
		case R.id.tv_all_select:
			selectAll();
			break;
		case R.id.iv_gc:
			// Deletes through the fragment, returns to browsing through cancel, then resets the
			// icon.
			deleteSelectPhoto();
			//设置按键的背景图片
			iv_gc.setBackgroundResource(R.drawable.delete_no);
			break;
		}
	}

	/**
	 * 设置按键的背景图片
	 * 
	 * @param res
	 * @return void
	 */
	public void setDeletePotho(int res) {
		// Lets other code set the delete button background from outside this activity.
		iv_gc.setBackgroundResource(res);
	}

	/**
	 * 取得删除按键
	 * 
	 * @return ImageView
	 */
	public ImageView getDeletePotho() {
		return iv_gc;
	}

	/**
	 * 删除选中照片
	 * 
	 * @return void
	 */
	private void deleteSelectPhoto() {
		//取得相册Fragment
		if (albumFragment == null) {
			// deletePhoto runs before cancel, so the fragment is still in edit mode with its
			// current selection when asked to delete.
			albumFragment = getSupportFragmentManager().findFragmentByTag(mTextviewArray[1]);
		}
		//删除照片
		((AlbumFragment) albumFragment).deletePhoto();
		//回到默认值
		cancel();
	}

	/**
	 * 
	 * 设置全选按键
	 * 
	 * @param txt
	 * @return void
	 */
	public void settv_all_select(String txt) {
		// Changing this text also decides which branch selectAll takes on the next tap.
		tv_all_select.setText(txt);
	}

	/**
	 * @描述 销毁该Activity<br/>
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 向相册Fragment传递数据
	 * 
	 * @return Bundle
	 */
	public Bundle sendBundleData(){
		// Returns the launching Intent's extras, or null when the activity was started without
		// any.
		return bundle;
	}
}
