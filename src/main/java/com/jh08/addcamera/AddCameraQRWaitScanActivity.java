/*
 * Shows a QR code holding the router credentials for the camera to scan, and counts down while the
 * user waits for the camera's light. initData builds the QR bitmap, raises the window brightness
 * and starts a Timer whose CountDown task posts one message per second. The Handler decrements the
 * shared count and, once it is zero, stops the timer and relabels bt_light_flicker. The value of
 * count at click time decides where bt_light_flicker leads, so the same button continues the
 * normal flow before the countdown ends and opens a fallback route after it. The timer is also
 * cancelled in onDestroy.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.BitmapUtil;
import com.jh08.utils.DialogUtils;

import java.util.Timer;
import java.util.TimerTask;

public class AddCameraQRWaitScanActivity extends Activity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;

	private Button bt_light_flicker;
	private ImageView iv_QR;
	private TextView tv_light_on;
	private String wifi_ssid;// 路由器SSID
	private String wifi_pass;// 路由器密码
	private String mDev_UID;// 添加的uid号
	private int capabilities;

	private int enctype = 0;// 路由器加密方式
	private int mAddWay = 0;// 添加方式

	public static final int STANDARD_MODE = 0;// 编码的模式-标准模式
	public static final int QR_MODE = 1;// 编码的模式-快速模式

	/**
	 * Ticks left before the fallback route opens; only the handler changes it.
	 */
	private int count = 300;
	private CountDown countDown;
	private Timer timer;
	public static final int REFRESH_LIGHT_ON_BUTTON = 14;
	public static final int REQUEST_START_FEEDBACK_ACTIVITY = 1;
	public static final int COUNT_MAX = 300;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_qr_scan);

		initView();
		initEvents();
		initData();
	}

	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			wifi_ssid = bundle.getString("wifi_ssid");
			wifi_pass = bundle.getString("wifi_pass");
			capabilities = bundle.getInt("capabilities");
			mDev_UID = bundle.getString("dev_uid");
			mAddWay = bundle.getInt("add_way");
			// Maps capabilities 1, 2 and 3 to enctype 1, 2 and 10 for the QR payload. Any other
			// value, including 0 from a missing extra, keeps enctype at 0.
			if(capabilities ==1){
				enctype = 1;
			}else if(capabilities ==2){
				enctype = 2;
			}else if(capabilities ==3){
				enctype = 10;
			}
		}

		// Add way 2 swaps the two labels relative to every other add way.
		if(mAddWay==2){
			tv_light_on.setText(getResources().getString(R.string.add_camera_blue_light_flicker));
			bt_light_flicker.setText(getResources().getString(R.string.add_camera_blue_light_on));
		}else{
			tv_light_on.setText(getResources().getString(R.string.add_camera_blue_light_on));
			bt_light_flicker.setText(getResources().getString(R.string.add_camera_no_heard_voice2));
		}

		// 230 / 255 gives a window brightness of about 0.90, applied through this window's
		// attributes only.
		setScreenBrightness(this, 230);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		int width = wm.getDefaultDisplay().getWidth();
		wm.getDefaultDisplay().getHeight();
		// The QR view is made square, with each side equal to the screen width.
		ViewGroup.LayoutParams para = iv_QR.getLayoutParams();
		para.width = width;
		para.height = width;
		iv_QR.setLayoutParams(para);

		try {
			// The code is rendered from the SSID, password and enctype, with 1000 passed to
			// BitmapUtil as the size. On WriterException the trace is printed and the image stays
			// empty, but the countdown still starts.
			Bitmap bitmap = BitmapUtil.createQRCode(wifi_ssid, wifi_pass, enctype, 1000);
			iv_QR.setImageBitmap(bitmap);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		// Cancelling any earlier timer first keeps two timers from decrementing count at once.
		stopCountTimer();
		countDown = new CountDown();
		timer = new Timer();
		// The first tick runs immediately, then one follows every 1000 ms.
		timer.schedule(countDown, 0, 1000);

	}

	private void initEvents() {

		iv_left.setOnClickListener(this);
		bt_light_flicker.setOnClickListener(this);
		tv_light_on.setOnClickListener(this);
	}

	private void initView() {

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_scan_QR));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		TextPaint tp = title_name.getPaint();
		tp.setFakeBoldText(true);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.confirm_bac_selector);

		iv_QR = (ImageView) findViewById(R.id.iv_QR);

		bt_light_flicker = (Button) findViewById(R.id.bt_light_flicker);
		tv_light_on = (TextView) findViewById(R.id.tv_light_on);
		tv_light_on.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_light_on.getPaint().setAntiAlias(true);

	}

	/**
	 * Either object may be null before the first start. Both are checked, so this can run before
	 * initData and again in onDestroy.
	 */
	private void stopCountTimer() {
		if (timer != null) {
			timer.cancel();
		}
		if (countDown != null) {
			countDown.cancel();
		}
	}

	/**
	 * This no-argument Handler binds to the thread that builds the activity, so count and the
	 * button text change there rather than on the timer thread. Starting from 300, ticks 1 to 300
	 * bring count to 0. Tick 301, about five minutes in, stops the timer and shows the fallback
	 * label: other config for add way 1, help for any other way.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case REFRESH_LIGHT_ON_BUTTON:
				if (count == 0) {
					stopCountTimer();
					if (mAddWay == 1) {
						bt_light_flicker.setText(getResources()
						        .getString(R.string.add_camera_other_config));
					} else {
						bt_light_flicker.setText(getResources()
						        .getString(R.string.add_camera_for_help));
					}
				} else {
					count--;
				}
				break;
			}
		}
	};

	/**
	 * Posts one message per tick and does no counting itself, so all reads and writes of count
	 * happen on the handler's thread.
	 */
	private class CountDown extends TimerTask {

		@Override
		public void run() {
			Message message = handler.obtainMessage();
			message.what = REFRESH_LIGHT_ON_BUTTON;
			handler.sendMessage(message);
		}
	}

	/**
	 * 设置当前窗口亮度的值 ！= 系统屏幕亮度值 取值范围在0~255之间
	 */
	public void setScreenBrightness(Activity activity, int value) {
		WindowManager.LayoutParams params = activity.getWindow().getAttributes();
		params.screenBrightness = value / 255.0f; // 更新画面亮度的大小 0.0~1.0
		activity.getWindow().setAttributes(params);
	}

	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		switch (v.getId()) {
		// The underlined text opens the feedback screen for a result without finishing, so this
		// screen and its countdown stay alive beneath it.
		case R.id.tv_light_on:
			bundle.putInt("SCAN_NET", mAddWay);
			bundle.putString("dev_uid", mDev_UID);
			bundle.putString("wifi_ssid", wifi_ssid);
			bundle.putString("wifi_pass", wifi_pass);
			bundle.putInt("capabilities", capabilities);
			intent.putExtras(bundle);
			intent.setClass(this, AddCameraFeedBackActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivityForResult(intent, REQUEST_START_FEEDBACK_ACTIVITY);
			AnimationUtils.animationRunIn(this);
			break;
		case R.id.bt_light_flicker:
			bundle.putString("dev_uid", mDev_UID);
			bundle.putString("wifi_ssid", wifi_ssid);
			bundle.putString("wifi_pass", wifi_pass);
			bundle.putInt("capabilities", capabilities);
			// count at click time picks the target. Before it reaches zero, the binding screen
			// gets the current add way. At zero, add way 1 moves to the AP screen with add way and
			// SCAN_NET set to 2, and any other way goes to the FAQ with add way 1.
			if (count == 0) {
				if (mAddWay == 1) {
					bundle.putInt("add_way", 2);
					bundle.putInt("SCAN_NET", 2);
					intent.setClass(this, AddCameraAPConnectActivity.class);
				} else {
					bundle.putInt("add_way", 1);
					intent.setClass(this, AddCameraFAQActivity.class);
				}

			} else {
				bundle.putInt("SCAN_NET", mAddWay);
				bundle.putInt("add_way", mAddWay);
				intent.setClass(this, AddCameraBindingActivity.class);
			}
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			// Finishing here leads to onDestroy, which cancels the timer.
			finish();
			AnimationUtils.animationRunIn(this);
			break;
		case R.id.iv_left:
			goBack();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回提示
	 */
	private void goBack() {
		DialogUtils.creatDialog_twoButton(AddCameraQRWaitScanActivity.this, getResources()
				.getString(R.string.add_camera_back_dialog_text), getResources()
				.getString(R.string.add_camera_back_diaolg_wait), getResources().getString(
				R.string.add_camera_back_diaolg_exit), new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
			}

		}, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.stopDialog_twoButton();
				Intent intent = new Intent();
				intent.setClass(AddCameraQRWaitScanActivity.this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunOut(AddCameraQRWaitScanActivity.this);
			}
		});
	}

	/**
	 * Stops the timer so no more ticks are posted once the screen is gone.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopCountTimer();
	}

}
