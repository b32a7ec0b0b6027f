/*
 * Shows an animated guide for the QR step of adding a camera, then passes the same setup values on
 * to the QR scan screen. onCreate binds the views and click listeners before initData reads the
 * extras, because initData configures the GIF view that initView looks up. The five extras (SSID,
 * password, capabilities, UID and add way) are kept in fields only so bt_next can pass them on
 * unchanged. Leaving by the left arrow or the back key goes through a confirm dialog instead of
 * closing at once.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh08.gif.GifView;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;

/**
 * 动画二维码添加
 */
public class AddCameraQRNoteActivity extends Activity implements View.OnClickListener {

	private ImageView iv_left;
	private TextView title_name;
	private ImageView iv_right;

	private Button bt_next;
	private GifView icon;
	private String wifi_ssid;
	private String wifi_pass;
	private String mDev_UID;// add camera use
	private int capabilities;
	private int mAddWay;
	private int enctype = 0;//Wireless encryption mode

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_camera_qr_note);

		initView();
		initEvents();
		initData();
	}

	/**
	 * Without extras the strings stay null and the ints 0, so mAddWay 0 takes the else branch and
	 * shows the alternate animation.
	 */
	private void initData() {

		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			wifi_ssid = bundle.getString("wifi_ssid");
			wifi_pass = bundle.getString("wifi_pass");
			capabilities = bundle.getInt("capabilities");
			mDev_UID = bundle.getString("dev_uid");
			mAddWay = bundle.getInt("add_way");
		}

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		// Only add way 1 picks the first animation. Both branches size the GIF to the full screen
		// width and half the height, so a 1080 x 1920 display gives 1080 x 960.
		if (mAddWay == 1) {
			icon.setShowDimension(width, (int) (height * 0.5));
			icon.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			icon.setGifImage(R.drawable.add_camera_qr_animation);
		} else {
			icon.setShowDimension(width, (int) (height * 0.5));
			icon.setGifImageType(GifView.GifImageType.SYNC_DECODER);
			icon.setGifImage(R.drawable.add_camera_qr_animation_09);
		}

	}

	private void initEvents() {

		iv_left.setOnClickListener(this);
		bt_next.setOnClickListener(this);
	}

	private void initView() {

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_qr_operation));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);

		icon = (GifView) findViewById(R.id.icon);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.INVISIBLE);
		iv_right.setImageResource(R.drawable.tab_right_btn_selector);
		bt_next = (Button) findViewById(R.id.bt_next);
	}

	/**
	 * bt_next sends the five values under the same keys they arrived with, so the next screen
	 * reads them the same way. This screen is finished so it is not kept behind the scan screen.
	 */
	@Override
	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_next:
			Bundle bundle = new Bundle();
			bundle.putString("wifi_ssid", wifi_ssid);
			bundle.putString("wifi_pass", wifi_pass);
			bundle.putInt("capabilities", capabilities);
			bundle.putString("dev_uid", mDev_UID);
			bundle.putInt("add_way", mAddWay);
			intent.putExtras(bundle);
			intent.setClass(this, AddCameraQRWaitScanActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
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

	/**
	 * The back key is consumed here and sent to the same dialog as the left arrow, so this screen
	 * cannot close without that prompt.
	 */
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
		// The first button only dismisses the dialog and stays on this step. The second dismisses
		// it, brings the main activity to the front and finishes this screen with the exit
		// animation.
		DialogUtils.creatDialog_twoButton(AddCameraQRNoteActivity.this, getResources()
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
				intent.setClass(AddCameraQRNoteActivity.this, FragmentMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				finish();
				AnimationUtils.animationRunOut(AddCameraQRNoteActivity.this);
			}
		});
	}



}
