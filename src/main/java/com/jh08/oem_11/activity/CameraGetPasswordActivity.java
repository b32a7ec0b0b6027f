/*
 * Reveals a stored device password after the user ticks an agreement checkbox and re-enters their
 * account password. The checkbox state is saved as checkBoxState in the per-device preferences
 * file and decides whether the confirm button is enabled, both in initView and on each change.
 * Pressing the button opens an input dialog whose trimmed text is compared with "pass" from the
 * "account" preferences. A match shows a MyUtils dialog holding the device password read in
 * onCreate. Errors appear as toasts through a Handler using codes 130 and 179, and leaving always
 * returns result 0.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.oem_11.activity.R;
import com.jh08.utils.MyUtils;

public class CameraGetPasswordActivity extends Activity implements
		OnClickListener {

	private ImageView back;
	private Button configer;
	private CheckBox agreeTips;
	private Editor editor;
	private Dialog dialog;
	private String password;
	
	private SharedPreferences preferences, settings;

	/**
	 * Keeps the button's look and enabled state in line with the checkbox, then saves the new
	 * state.
	 */
	private OnCheckedChangeListener mOnCheckedChangeListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			
			// The box already holds isChecked here, so this call does not fire the listener again.
			agreeTips.setChecked(isChecked);

			if (isChecked) {
				configer.setBackgroundResource(R.drawable.btn_bac_selector2);
				configer.setTextColor(getResources().getColor(
						R.color.light_blue));
				configer.setClickable(true);
				configer.setEnabled(true);

			} else {
				configer.setBackgroundResource(R.drawable.btn_custom_stroke_press_gray);
				configer.setClickable(false);
			    configer.setEnabled(false);
				configer.setTextColor(getResources().getColor(
						R.color.lightgray));
			}
			
			// commit writes at once, so reopening the screen restores the same state.
			editor.putBoolean("checkBoxState", isChecked);
			editor.commit();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.camera_get_password_activity);

		settings = getSharedPreferences(CameraMainSettingsActivity.devUID,
				Context.MODE_PRIVATE);
		editor = settings.edit();
		// Read once in onCreate; the dialog shows this value even if preferences change later.
		password = settings.getString("password","");
		preferences = getSharedPreferences("account", Context.MODE_PRIVATE);

		initView();
		// initView sets the checkbox before initEvent attaches the listener, so restoring the
		// state does not rewrite preferences.
		initEvent();
	}

	private void initEvent() {
		back.setOnClickListener(this);
		configer.setOnClickListener(this);
		agreeTips.setOnCheckedChangeListener(mOnCheckedChangeListener);

	}

	private void initView() {

		back = (ImageView) findViewById(R.id.back);
		agreeTips = (CheckBox) findViewById(R.id.agreeTips);
		configer = (Button) findViewById(R.id.configer);

		// The default of false keeps the button disabled on the first visit.
		if (settings!=null&&settings.getBoolean("checkBoxState", false)) {
			
			agreeTips.setChecked(true);
			configer.setBackgroundResource(R.drawable.btn_bac_selector2);
			configer.setTextColor(getResources().getColor(
					R.color.light_blue));
			configer.setClickable(true);
			configer.setEnabled(true);
		} else {
			agreeTips.setChecked(false);
			configer.setBackgroundResource(R.drawable.btn_custom_stroke_press_gray);
			configer.setClickable(false);
		    configer.setEnabled(false);
			configer.setTextColor(getResources().getColor(
					R.color.lightgray));
			
		}
	}

	/**
	 * The dialog can't be cancelled by back or an outside touch; only Cancel or a correct password
	 * closes it.
	 */
	private void showPasswordDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog_input, null);
		dialog = new Dialog(this);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		final TextView dialog_message = (TextView) layout
				.findViewById(R.id.dialog_message);
		dialog_message.setText(getResources().getString(R.string.txtPleaseEnterUserPass));

		final EditText passwd = (EditText) layout.findViewById(R.id.password);
		passwd.requestFocus();

		Button cancle = (Button) layout.findViewById(R.id.cancel);
		cancle.setText(getResources().getString(R.string.txtCancle));
		cancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button ok = (Button) layout.findViewById(R.id.ok);
		ok.setText(getResources().getString(R.string.txtOK));
		ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The empty check uses the raw text; the comparison below trims both sides.
				if (passwd.getText().toString().equals("")) {
					Message message = handler.obtainMessage();
					message.what = 130;
					handler.sendMessage(message);
				} else {
					// For example, typing " abc " matches a stored "abc".
					if(passwd.getText().toString().trim().equals(preferences.getString("pass", "").trim())){
						// A wrong password leaves the input dialog open for another try.
						showFunctionDialog();
						dialog.dismiss();
						
					}else{
						Message message = handler.obtainMessage();
						message.what = 179;
						handler.sendMessage(message);
					}
				}
			}
		});

		dialog.setContentView(layout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay()
				.getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		LayoutParams lp = dialog.getWindow().getAttributes();
		// Width is 90% of the screen, so 1080 px gives 972 px.
		lp.width = (int) ((float) screenWidth * 1.0F * 0.9D);
		lp.height = LayoutParams.WRAP_CONTENT;
		dialog.getWindow().setAttributes(lp);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// CameraDetailsActivity does not handle request code 0, so nothing reacts to this
			// result.
			setResult(0);
			finish();
			break;

		case R.id.configer:

			showPasswordDialog();
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key still reaches super.onKeyDown after finish().
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(0);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The dialog's OK button closes it through stopFunctionDialog2.
	 */
	private void showFunctionDialog() {

		MyUtils.creatFunctionDialog3(this, password,
				R.string.txtOk, new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyUtils.stopFunctionDialog2();
					}
				});
	}

	/**
	 * Both message codes are sent from the dialog's click handler on the UI thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case 130:
				Toast.makeText(CameraGetPasswordActivity.this,
						getResources().getString(R.string.txtPleaseEnterUserPass),
						Toast.LENGTH_SHORT).show();
				break;
			case 179:
				Toast.makeText(CameraGetPasswordActivity.this,
						getResources().getString(R.string.register_error_password_error),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}

	};
}
