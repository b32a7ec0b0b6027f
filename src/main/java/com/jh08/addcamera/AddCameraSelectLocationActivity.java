/*
 * Lets the user name a camera being added by picking a room label from a fixed localized list, or
 * by typing a custom name, then moves on to the time-zone step. Choosing a preset sends the name
 * to the camera right away, if a camera was passed in the intent. It also starts a background
 * thread that updates the name on the server and, on a success reply, renames the camera object,
 * resends the name and stores it in the per-device preferences. The custom-name dialog and the
 * skip button only forward data to the next screen. Back asks for confirmation before returning to
 * the main screen.
 */
package com.jh08.addcamera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jh08.adapter.CameraLocationListAdapter;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.MyCamera;
import com.jh08.listener.CameraControlCallbackListener;
import com.jh08.oem_11.activity.CameraMainSettingsActivity;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DialogUtils;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.NetworkUtil;
import com.jh08.view.ContainsEmojiEditText;
import com.tutk.IOTC.AVIOCTRLDEFs;

import java.util.ArrayList;

import org.json.JSONObject;
import org.json.JSONTokener;

public class AddCameraSelectLocationActivity extends Activity  implements CameraControlCallbackListener, View.OnClickListener{
	private RelativeLayout  title;
	private ImageView iv_left;
	private TextView iv_right, title_name;
	/**
	 * Filled once in initData from locale; its last element is the customize entry, which
	 * onItemClick detects by position.
	 */
	private ArrayList<String> locationList = new ArrayList<String>();
	private ListView listView ;
	/**
	 * The "account" file; the update thread reads "email" and "pass" from it.
	 */
	private SharedPreferences preferences;
	/**
	 * Named by the static CameraMainSettingsActivity.devUID, not by the dev_uid extra of this
	 * intent; editor writes "dev_nickname" into it.
	 */
	private SharedPreferences settings;
	private SharedPreferences.Editor editor;
	private CameraLocationListAdapter listAdapter;
	private String mDev_UID;
	private MyCamera camera;
	private String[] locale;
	/**
	 * Replaced on every preset pick, so it only refers to the most recently started update.
	 */
	private ThreadUpdateDeviceName threadUpdateDeviceName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_select_location);
		// Views must be looked up first, because initEvent and initData dereference listView and
		// iv_left.
		initView();
		initEvent();
		initData();
	}
	
	private void initData() {
		preferences = getSharedPreferences("account", MODE_PRIVATE); 
		settings = getSharedPreferences(CameraMainSettingsActivity.devUID, MODE_PRIVATE);
		editor = settings.edit();
		Bundle b = this.getIntent().getExtras();
		// With no extras, mDev_UID and camera stay null; a preset pick then skips the camera calls
		// but still navigates, passing those nulls on.
		if (b != null) {
			mDev_UID = b.getString("dev_uid");
			camera = (MyCamera)(b.getSerializable("camera"));
		}
		
		// Array order is list order; the customize string must stay last, since any other position
		// is sent as a real name.
		locale = new String[] {getResources().getString(R.string.txtLivingRoom), 
				getResources().getString(R.string.txtKitchen), getResources().getString(R.string.txtEntryway),
				getResources().getString(R.string.txtOffice), getResources().getString(R.string.txtFamilyRoom),
				getResources().getString(R.string.txtGarage), getResources().getString(R.string.txtBedroom),
				getResources().getString(R.string.txtKidsRoom), getResources().getString(R.string.txtBasement),
				getResources().getString(R.string.txtUpstairs), getResources().getString(R.string.txtDownstairs), 
				getResources().getString(R.string.txtDiningRoom), getResources().getString(R.string.txtDen),
				getResources().getString(R.string.txtMasterBedroom), getResources().getString(R.string.txtHallway),
				getResources().getString(R.string.txtCustomize) };
		for(int i=0;i<locale.length;i++)
		{
			locationList.add(locale[i]);
		}
		listAdapter = new CameraLocationListAdapter(this, locationList);
		listView.setAdapter(listAdapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(onItemClickListener);
		iv_left.setOnClickListener(this);
		iv_right.setOnClickListener(this);
	}

	private void initView() {
		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setImageResource(R.drawable.back_bac_selector);
		
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getResources().getString(R.string.add_camera_set_location));
		title_name.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title_name.getPaint().setFakeBoldText(true);
		
		iv_right = (TextView) findViewById(R.id.iv_right);
		iv_right.setText(getResources().getText(R.string.skip));
		iv_right.setTextColor(getResources().getColor(R.color.add_camera_title_text_color));
		title = (RelativeLayout) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.listView);
	}

	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The last entry is "customize", which asks for a free-form name
			if(position < locationList.size() - 1)
			{
				// Without a camera object neither the direct command nor the server update runs,
				// but navigation below still happens.
				if(camera != null)
				{
					// The name goes as the fourth argument with the first three empty; the update
					// thread repeats this same command after the server accepts the name.
					camera.sendIOCtrl(0, 2307, 
							AVIOCTRLDEFs.SMsgAVIoctrlSetUserInfoReq.parseContent("", "", "",
									locationList.get(position)));
					
					threadUpdateDeviceName = new ThreadUpdateDeviceName(locationList.get(position));
					threadUpdateDeviceName.start();
				}
				
				Intent i = new Intent();
				i.setClass(AddCameraSelectLocationActivity.this, AddCameraSetTimeZoneActivity.class);
				// REORDER_TO_FRONT brings an existing time-zone activity forward instead of
				// stacking a second one.
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b = new Bundle();
				b.putString("dev_uid", mDev_UID);
				b.putString("nick_name", locationList.get(position));
				b.putSerializable("camera", camera);
				i.putExtras(b);
				startActivity(i);
				// Finishing here keeps this screen off the back stack, so back from the time-zone
				// step does not return to it.
				finish();
				AnimationUtils.animationRunIn(AddCameraSelectLocationActivity.this);
			}
			else
			{
				// Reached only for the last list position, the customize entry.
				RenameDialog(AddCameraSelectLocationActivity.this, R.string.add_camera_set_location_custom, R.string.cancel, R.string.txtOK);
			}
		}
	};
	@Override
	public void onConnected(MyCamera mCamera, DeviceInfo deviceInfo) {

	}
	@Override
	public void onClick(View v) {
		Intent i = null;
		switch (v.getId()) {
		case R.id.iv_left:
			goBack();
			break;
		// Skip forwards only dev_uid, so the next screen gets neither nick_name nor camera.
		case R.id.iv_right:
			i = new Intent();
			i.setClass(AddCameraSelectLocationActivity.this, AddCameraSetTimeZoneActivity.class);
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			Bundle b = new Bundle();
			b.putString("dev_uid", mDev_UID);
			i.putExtras(b);
			startActivity(i);
			finish();
			AnimationUtils.animationRunIn(AddCameraSelectLocationActivity.this);
			break;
		default:
			break;
		}

	}
	 @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key is consumed and routed through the same confirmation dialog as the left
	        // title button.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        	goBack();
	        	return true;
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	
	/**
	 * Builds a dialog with a message, a text field and two buttons whose labels are string
	 * resource ids; OK forwards the typed name to the time-zone step.
	 */
	public void RenameDialog(Context mContext, int message, 
			int btText, int bt2Text) {
		final Dialog dialog = new Dialog(mContext, R.style.mydialog);
		dialog.setContentView(R.layout.dialog_edittext_cancle_and_confirm);
		// Neither back nor an outside touch closes it; only its two buttons do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		Window dialogWindow = dialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.CENTER);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The width is 85% of the screen, so a 1080-pixel-wide display gives 918 pixels (the int
		// cast truncates).
		lp.width = (int) (width * 0.85);
		lp.alpha = 1.0f;
		dialogWindow.setAttributes(lp);
		TextView dialog_message = (TextView)dialog.findViewById(R.id.dialog_message);
		dialog_message.setText(mContext.getResources().getString(message));
		final ContainsEmojiEditText editText = (ContainsEmojiEditText)dialog.findViewById(R.id.editText);
		
		Button cancel = (Button) dialog.findViewById(R.id.cancel);
		cancel.setText(mContext.getResources().getString(btText));
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				}
		});
		final Button rightButton = (Button) dialog.findViewById(R.id.ok);
		rightButton.setText(mContext.getResources().getString(bt2Text));
		// Unlike a preset pick, OK neither contacts the camera nor starts the server update, and
		// it passes no camera extra.
		rightButton.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Intent i = new Intent();
				i.setClass(AddCameraSelectLocationActivity.this, AddCameraSetTimeZoneActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				Bundle b1 = new Bundle();
				b1.putString("dev_uid", mDev_UID);
				b1.putString("nick_name", editText.getText().toString().trim());
				i.putExtras(b1);
				startActivity(i);
				finish();
				AnimationUtils.animationRunIn(AddCameraSelectLocationActivity.this);
			}
		});
		// OK is enabled only while the raw text is non-empty; the check uses the untrimmed length,
		// so text of only spaces enables OK and then forwards an empty name.
		editText.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() <= 0) {
					rightButton.setEnabled(false);
				} else {
					rightButton.setEnabled(true);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
		});
	}
	
	
	
	private void goBack() {
			// The first button only closes the dialog; the second closes it and returns to the
			// main activity, ending this flow.
			DialogUtils.creatDialog_twoButton(AddCameraSelectLocationActivity.this,
					AddCameraSelectLocationActivity.this.getResources().getString(R.string.add_camera_back_dialog_text),
					AddCameraSelectLocationActivity.this.getResources().getString(R.string.add_camera_back_diaolg_wait),
					AddCameraSelectLocationActivity.this.getResources().getString(R.string.add_camera_back_diaolg_exit),
					new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtils.stopDialog_twoButton();
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					DialogUtils.stopDialog_twoButton();
					Intent i = new Intent();
					i.setClass(AddCameraSelectLocationActivity.this, FragmentMainActivity.class);
					// setFlags replaces any flags rather than adding to them, leaving
					// REORDER_TO_FRONT as the only one.
					i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					finish();
					AnimationUtils.animationRunOut(AddCameraSelectLocationActivity.this);
				}
			});
	}
	
	/**
	 * Runs the server-side rename off the main thread; it reads the activity's camera, preferences
	 * and editor fields directly.
	 */
	private class ThreadUpdateDeviceName extends Thread {
		private String deviceName = "";
		public ThreadUpdateDeviceName(String deviceName)
		{
			this.deviceName = deviceName;
		}
		@Override
		public void run() {
			// Starts at -1 so that no network, no reply, or an unparsable reply all fall through
			// without touching local state.
			int ret = -1;
			String strResult = "";
			if(NetworkUtil.isNetworkAvailable(getApplicationContext()))
			{
				if(camera != null)
				{
					String email = "";
					// In the custom build a fixed domain suffix is appended to the stored email
					// before it is sent.
					if(CustomAppUtils.isWattioCustom(AddCameraSelectLocationActivity.this))
					{
						email = preferences.getString("email", "")+"@vendor.example";
					}else
					{
						email = preferences.getString("email", "");
					}
					strResult = HttpConnectUtilV2.updateCameraName(
							email, 
							preferences.getString("pass", ""), 
							camera.getUID(), this.deviceName);
				}
				// An empty result also covers a null camera, since strResult then keeps its
				// initial empty string.
				if(strResult != null && !strResult.equals(""))
				{
					try {
						JSONTokener jsonParser = new JSONTokener(strResult);
						JSONObject login = (JSONObject) jsonParser.nextValue();
						ret = login.getInt("ret");
						Log.i("app", ""+ret);
					} catch(Exception e) {
						
					}
					// Only a "ret" of 0 counts as success.
					if (0 == ret) 
					{
						if(CustomAppUtils.isWattioCustom(getApplicationContext()))
						{
							HttpConnectUtilV2.waittoUpdateCamera(camera.getUID(), this.deviceName, getApplicationContext());
						}
						
						// The name is set on the camera object before sending, because the command
						// reads it back through getName.
						camera.setName(this.deviceName);
						camera.sendIOCtrl(0, 2307, 
								AVIOCTRLDEFs.SMsgAVIoctrlSetUserInfoReq.parseContent("", "", "",
										camera.getName()));
						editor.putString("dev_nickname", this.deviceName);
						// commit writes synchronously, which is acceptable here because this runs
						// on the background thread.
						editor.commit();
					}
				}
			}
		}
	};
}
