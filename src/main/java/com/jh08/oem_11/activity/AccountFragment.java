/*
 * Account settings screen. It shows the logged-in email from the "account" preferences. It lets
 * the user choose a network policy kept in the static FragmentMainActivity.NetWorkState (1 for
 * Wi-Fi only, 2 for always, 3 for never). It also offers change-password and logout. Logout clears
 * the push alias and stops push, marks the account as logged out, and saves NetWorkState into
 * preferences named by the email before notifying the static logout listener. removeAllCamera
 * deletes snapshot files and database rows for each device.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.bean.Config;
import com.jh08.jpush.JPushUtil;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.DatabaseManager;
import com.jh08.utils.MyUtils;

import java.io.File;

public class AccountFragment extends Fragment {
	private FragmentMainActivity mMainActivity;
	private TextView txt_email, txtLogout;
	private TextView emailTips;
	private LinearLayout changePwdLin ,logOut;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Static, so every instance shares one listener. If it has not been set through
	 * setOnLogoutListener, logout skips the notification.
	 */
	private static onLogoutListener logoutListener;
	private RadioGroup radioGroup;
	private RadioButton wifi_only, always, never;
	private RadioButton radioButton;
	/**
	 * Message 256 shows the logout-success toast on the thread that created the fragment.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 256:// 注销成功

				Toast.makeText(mMainActivity.getApplicationContext(),
						getResources().getString(R.string.register_logout_success),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	public static void setOnLogoutListener(onLogoutListener l){
		logoutListener = l;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mMainActivity = (FragmentMainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DeviceController callback interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_account, null);
		txt_email = (TextView) view.findViewById(R.id.txt_email);
		txtLogout = (TextView) view.findViewById(R.id.txt_Logout);
		changePwdLin = (LinearLayout) view.findViewById(R.id.changePwdLin);
		emailTips = (TextView) view.findViewById(R.id.emailTips);
		//判断是否是WATTIO定制，在WATTIO定制中,隐藏掉change password这一项。
		if(CustomAppUtils.isWattioCustom(mMainActivity)){
			changePwdLin.setVisibility(View.GONE);
			emailTips.setText(getResources().getString(R.string.txtUser));
		}
		logOut = (LinearLayout) view.findViewById(R.id.logOut);
		wifi_only = (RadioButton) view.findViewById(R.id.wifi_only);
		always = (RadioButton) view.findViewById(R.id.always);
		never = (RadioButton) view.findViewById(R.id.never);
		radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
		// The button is checked before the listener is attached, so the initial selection does not
		// rewrite NetWorkState. For example, a value of 0 shows "never" while the field stays 0.
		if (FragmentMainActivity.NetWorkState == 1) {
			radioGroup.check(wifi_only.getId());
		} else if (FragmentMainActivity.NetWorkState == 2) {
			radioGroup.check(always.getId());
		} else {
			radioGroup.check(never.getId());
		}
		radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// Maps the chosen button back to the shared policy value used by the rest
						// of the app.
						if (wifi_only.getId() == checkedId) {
							wifi_only.setChecked(true);
							FragmentMainActivity.NetWorkState = 1;
						}
						if (always.getId() == checkedId) {
							always.setChecked(true);
							FragmentMainActivity.NetWorkState = 2;
						}
						if (never.getId() == checkedId) {
							never.setChecked(true);
							FragmentMainActivity.NetWorkState = 3;
						}
					}
				});
		// "account" holds the email and the isLogin and isLogout flags. Mode 0 is private to the
		// app.
		preferences = getActivity().getSharedPreferences("account",
				0);
		editor = preferences.edit();
		showEmail();
		logOut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears the push alias and tags before stopping push, so the device is no longer
				// tied to this account.
				JPushUtil.setAliasAndTags(mMainActivity, "",JPushUtil.getNullTag());
				JPushUtil.stopPush(mMainActivity);
				editor.putBoolean("isLogout", true);
				editor.putBoolean("isLogin", false);
				// commit writes synchronously, so the flags are stored before the listener runs.
				editor.commit();
				if (preferences != null) {
					String email = preferences.getString("email", "");
					if (email != null) {
						// Preferences named after the email, so each account keeps its own network
						// policy.
						SharedPreferences settings = mMainActivity
								.getSharedPreferences(email, 0);
						SharedPreferences.Editor settingsEditor = settings
								.edit();
						settingsEditor.putInt("NetWorkState",
								FragmentMainActivity.NetWorkState);
						settingsEditor.commit();
					}
				}
				if (logoutListener != null) {
					logoutListener.onLogOut(true);
				}
			}
		});

		changePwdLin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				String email = preferences.getString("email", "");
				// The test account is blocked from changing its password and gets only a tip.
				if(email.equalsIgnoreCase(Config.TEST_USER)){
					Toast.makeText(mMainActivity.getApplicationContext(),getResources().getString(R.string.test_user_tips), Toast.LENGTH_SHORT).show();
					return;
				}
				// Opens the change-password screen only when the "account" preferences record a
				// logged-in user.
				if (preferences.getBoolean("isLogin", false)) {
					Intent intent = new Intent(mMainActivity,
							ChangePasswordActivity.class);
					mMainActivity.startActivity(intent);
					MyUtils.animationRunIn(mMainActivity);
				} else {
					Toast.makeText(mMainActivity.getApplicationContext(),
							getResources().getString(R.string.change_passwd_not_login),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		return view;
	}

	private void showEmail() {
		if (preferences != null) {
			String email = preferences.getString("email", "");
			if (email != null) {
				txt_email.setText(email);
			}
		}
	}

	/**
	 * Loops over CameraList but indexes DeviceList with the same i. DeviceList therefore needs at
	 * least as many entries as CameraList. Nothing happens if either list is null or empty.
	 */
	public void removeAllCamera() {
		if (FragmentMainActivity.CameraList != null
				&& FragmentMainActivity.DeviceList != null) {
			if (FragmentMainActivity.CameraList.size() > 0
					&& FragmentMainActivity.DeviceList.size() > 0) {

				for (int i = 0; i < FragmentMainActivity.CameraList.size(); i++) {
					// Opens a new manager and database for each device and closes both before the
					// next iteration.
					DatabaseManager manager = new DatabaseManager(
							mMainActivity.getApplicationContext());
					SQLiteDatabase db = manager.getReadableDatabase();
					Cursor cursor = db
							.query("snapshot",
									new String[] {
											"_id",
											"dev_uid",
											"file_path",
											"time" },
									"dev_uid = ?",
									new String[] { FragmentMainActivity.DeviceList
											.get(i).UID }, null,
									null, "_id LIMIT 32");
					while (cursor.moveToNext()) {
						// Index 2 is file_path in the projection above. Missing files are skipped.
						String file_path = cursor.getString(2);
						File file = new File(file_path);
						if (file.exists()) {
							file.delete();
						}
					}
					cursor.close();
					db.close();
					// Rows are removed only after the cursor and database are closed, and the
					// device row goes after its snapshots.
					manager.removeSnapshotByUID(FragmentMainActivity.DeviceList
							.get(i).UID);
					manager.removeDeviceByUID(FragmentMainActivity.DeviceList
							.get(i).UID);
				}
			}
		}
	}

	/**
	 * Implemented by whoever handles logout. It receives true from the logout click.
	 */
	public interface onLogoutListener{
		void onLogOut(boolean isLogout);
	}
}
