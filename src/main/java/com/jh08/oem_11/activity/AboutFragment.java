/*
 * Shows the app version and checks a server for a newer app version. After the activity is
 * created, a background GetVersionThread fetches version data through UpdateServiceVersion. It
 * compares the numeric versionCode with MyApplication.localVersion and the network state, records
 * the outcome in updateChannel, and posts a numbered message to the handler. The handler updates
 * the status label, enables the update row and closes the loading dialog. A click on the update
 * row then acts on updateChannel: it opens UpdateManager, shows a toast, or reruns the check with
 * isClick set. onDestroy interrupts the thread and stops any download.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.utils.CustomAppUtils;
import com.jh08.utils.LanguageUtil;
import com.jh08.utils.MyUtils;
import com.jh08.utils.UpdateManager;
import com.jh08.utils.UpdateServiceVersion;
import com.jh08.utils.UploadUseLogUtil;

import java.util.HashMap;

public class AboutFragment extends Fragment {
	private FragmentMainActivity mMainActivity;
	private UpdateManager updateManager = null;
	private ConnectivityManager connManager = null;
	private RelativeLayout support, updateApp;
	/**
	 * Parsed server versionCode. 0 means no version was loaded, which leads to message 150.
	 */
	private double serviceVersion = 0;
	/**
	 * 1 means a newer version exists, 2 means up to date, 3 means the network is not available,
	 * and 4 means the load failed or there is no network. It stays -1 until the first check
	 * finishes.
	 */
	private int updateChannel = -1;// 检查升级
	/**
	 * Set when a click starts a new check, so that message 140 opens the update dialog. It is
	 * cleared once used.
	 */
	private boolean isClick = false;
	private String mContent = "";
	private String mContent_English = "";
	private String mVersion="";
	private GetVersionThread getVersionThread;
	/**
	 * Static, so it is shared by every instance and replaced by each fetch.
	 */
	private static HashMap<String, String> hashMap = new HashMap<String, String>();
	private SharedPreferences preferences;
	private TextView updateState;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host must be FragmentMainActivity. Any other activity makes attach fail with a
			// rethrown ClassCastException.
			mMainActivity = (FragmentMainActivity) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DeviceController callback interface.");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i("app", "onCreateView");
		View view = inflater.inflate(R.layout.about_activity, null);
		TextView version = (TextView) view.findViewById(R.id.version);
		// The "account" preferences hold the logged-in email, which the click handler compares
		// with the test user.
		preferences = (SharedPreferences) mMainActivity.getSharedPreferences(
				"account", 0);
		updateState = ((TextView) view.findViewById(R.id.updateState));
		updateState.setText(mMainActivity.getResources().getString(
				R.string.txtLoading));
		updateState.setTextColor(mMainActivity.getResources().getColor(
				R.color.charactercolor));
		support = ((RelativeLayout) view.findViewById(R.id.support));
		support.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mMainActivity,
						ContactsSupportActivity.class);
				startActivityForResult(intent, 0);
				MyUtils.animationRunIn(mMainActivity);
			}
		});
		updateApp = ((RelativeLayout) view.findViewById(R.id.updateApp));
		// Stays disabled until the handler receives a result: messages 140, 141, 147 and 150 each
		// enable it.
		updateApp.setEnabled(false);
		// 判断是否WATTIO,如果是,则不显示检查更新这一项
		if (CustomAppUtils.isWattioCustom(mMainActivity)) {
			updateApp.setVisibility(View.GONE);
		}
		connManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		updateApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//用户行为日志上传
				UploadUseLogUtil
					.get_instance(mMainActivity.getApplicationContext(), "null", "17",FragmentMainActivity.locationUtil)
					.uploadUseLog();
				
				String email = preferences.getString("email", "");
				
				//如果是测试用户，则只显示提示
				if(email.equalsIgnoreCase(Config.TEST_USER)){
					Toast.makeText(mMainActivity,getResources().getString(R.string.test_user_tips), Toast.LENGTH_SHORT).show();
					return;
				}
				
				boolean isNetWorkConect = isNetworkConnected(mMainActivity);
				if (isNetWorkConect) {
					// A click reuses the last check result; channel 1 creates the
					// UpdateManager here, and a click-triggered 140 message creates it if missing.
					if (updateChannel == 1) {
						updateManager = new UpdateManager(mMainActivity,mMainActivity);
						updateManager.checkUpdateInfo(mContent,mVersion,mMainActivity);
					} else if (updateChannel == 2) {
						Message message = handler.obtainMessage();
						message.what = 149;
						handler.sendMessage(message);
					} else if (updateChannel == 3) {
						// Reruns the fetch with isClick set, so a 140 result opens the update
						// dialog straight away.
						isClick = true;
						startThreadMethod();
					} else {
						isClick = true;
						startThreadMethod();
					}
				} else {
					Toast.makeText(mMainActivity, getResources().getString(R.string.txtNoNetworkConnection), Toast.LENGTH_SHORT).show();
				}
			}
		});
		String versionName = "";
		// If the package is not found, versionName stays empty and the label shows only the prefix
		// text.
		try {
			versionName = mMainActivity.getPackageManager()
					.getPackageInfo(mMainActivity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		version.setText(mMainActivity.getResources().getString(
				R.string.txtVersion)
				+ versionName);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Started here rather than in onCreateView. onActivityCreated runs after the view exists,
		// so updateState and updateApp are set when handler messages arrive.
		getVersionThread = new GetVersionThread();
		getVersionThread.start();
	}

	/**
	 * Drops the reference to any earlier thread and shows the loading dialog, which every handler
	 * case except 149 closes. It then starts a fresh fetch.
	 */
	private void startThreadMethod() {
		if (getVersionThread != null) {
			getVersionThread.interrupt();
			getVersionThread = null;
		}
		MyUtils.creatLoadingDialog(mMainActivity);
		getVersionThread = new GetVersionThread();
		getVersionThread.start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i("app", "onDestroyView");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Reset so that a later fragment instance starts without the old result.
		serviceVersion = 0;
		MyUtils.stopLoadingDialog();
		if (getVersionThread != null) {
			getVersionThread.interrupt();
			getVersionThread = null;
		}
		if (updateManager != null) {
			updateManager.stopDownloadThread();
		}
	}

	// 读取服务器Version
	private class GetVersionThread extends Thread {
		private UpdateServiceVersion updateServiceVersion;

		public GetVersionThread() {
			// Resets the shared field, so a fetch that yields no versionCode reads as 0.
			serviceVersion = 0;
			updateServiceVersion = new UpdateServiceVersion(mMainActivity);
		}

		@Override
		public void run() {
			// A null map sends control to the else branch, which clears every field, so the result
			// is treated as a load failure.
			hashMap = updateServiceVersion.getServiceVersion();
			if (hashMap != null) {
				if (hashMap.get("versionCode") != null
						&& !hashMap.get("versionCode").equals("")) {
					// Stored as a double. For example, "12" becomes 12.0 and is later compared
					// with localVersion.
					serviceVersion = Integer.valueOf(hashMap
							.get("versionCode"));
				}
				if (hashMap.get("Content") != null) {
					mContent = hashMap.get("Content");
				}
				if (hashMap.get("Content_English") != null) {
					mContent_English = hashMap.get("Content_English");
				}
				if(hashMap.get("verName")!=null){
					mVersion = hashMap.get("verName");
				}
				//不是中文或版本更新内容为空时，使用默认的更新提示
				if(!LanguageUtil.isChineseLanguage(mMainActivity) || mContent.equals("")){
					mContent = mMainActivity.getResources().getString(R.string.SureToUpDateApp);
				}
			} else {
				serviceVersion = 0;
				mContent = "";
				mVersion="";
				mContent_English="";
			}
			Log.i("app", "serviceVersion:" + serviceVersion);
			// 0 covers both a null map and a missing or empty versionCode.
			if (serviceVersion == 0) {
				// 加载服务器上的版本失败
				Log.i("app", "LOADE_FAILED");
				updateChannel = 4;
				Message message = handler.obtainMessage();
				message.what = 150;
				handler.sendMessage(message);
			} else {
				// A null manager or no active network is handled the same way as a load failure:
				// channel 4 and message 150.
				if (connManager == null|| (connManager.getActiveNetworkInfo()) == null) {
					// 无网络连接
					updateChannel = 4;
					Message message = handler.obtainMessage();
					message.what = 150;
					handler.sendMessage(message);
				} else {
					if ((connManager.getActiveNetworkInfo()).isAvailable()) {
						MyApplication.getInstance();
						// For example, a localVersion of 11 and a serviceVersion of 12 give
						// channel 1 and message 140. If the local version is equal or higher, the
						// result is channel 2.
						if (MyApplication.localVersion < serviceVersion) {
							updateChannel = 1;
							// 需要更新版本
							Message message = handler.obtainMessage();
							// The notes and version name travel in the bundle because the handler
							// reads them later on another thread.
							Bundle bundle = new Bundle();
							bundle.putString("Content", mContent);
							bundle.putString("verName", mVersion);
							message.setData(bundle);
							message.what = 140;
							handler.sendMessage(message);
						} else {
							updateChannel = 2;
							// 版本一样无需更新
							Message message = handler.obtainMessage();
							message.what = 141;
							handler.sendMessage(message);
						}
					} else {
						updateChannel = 3;
						// 无网络连接
						Message message = handler.obtainMessage();
						message.what = 147;
						handler.sendMessage(message);
					}
				}
				Log.i("app", "updateChannel:" + updateChannel);
			}
		}
	}

	/**
	 * Created without a Looper, so it runs on the thread that builds the fragment. Label and row
	 * updates therefore happen there, not on the fetch thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 140:// 可以更新
				updateState.setText(mMainActivity.getResources().getString(
						R.string.txtCanUpdate));
				updateState.setTextColor(mMainActivity.getResources().getColor(
						R.color.light_blue));
				updateApp.setEnabled(true);
				MyUtils.stopLoadingDialog();
				Bundle bundle = msg.getData();
				String Content = bundle.getString("Content");
				String verName = bundle.getString("verName");

				// Missing bundle values fall back to empty strings before being passed to
				// UpdateManager.
				if (Content == null) {
					Content = "";
				}
				
				if(verName==null){
					verName = "";
				}

				// Only a click-triggered check opens the update dialog; the first automatic check
				// only changes the label. An existing UpdateManager is reused.
				if (isClick) {
					isClick = false;
					if (updateManager == null) {
						updateManager = new UpdateManager(mMainActivity,mMainActivity);
					}
					updateManager.checkUpdateInfo(Content,verName,mMainActivity);
				}
				break;
			case 141:// 无需更新
				updateState.setText(mMainActivity.getResources().getString(
						R.string.txtNoUpdate));
				updateState.setTextColor(mMainActivity.getResources().getColor(
						R.color.charactercolor));
				updateApp.setEnabled(true);
				MyUtils.stopLoadingDialog();
				break;
			case 147:// 无网络连接
				updateState
						.setText(mMainActivity.getResources().getString(
								R.string.noUpDate));
				updateApp.setEnabled(true);
				MyUtils.stopLoadingDialog();
				Toast.makeText(
						mMainActivity,
						getResources().getString(R.string.txtNoNetWork),
						Toast.LENGTH_SHORT).show();
				break;
			case 150:// 加载失败
				Log.i("app", "LOADE_FAILED_handle");
				MyUtils.stopLoadingDialog();
				// Drops the finished thread. Because updateChannel is 4, the next click goes
				// through startThreadMethod and refetches.
				if (getVersionThread != null) {
					getVersionThread.interrupt();
					getVersionThread = null;
				}
				updateState
						.setText(mMainActivity.getResources().getString(
								R.string.noUpDate));
				updateApp.setEnabled(true);
				break;
			case 149:// 已是最新版本
				Toast.makeText(
						mMainActivity,
						getResources().getString(R.string.noUpDate),
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Returns false for a null context or when there is no active network. Otherwise it returns
	 * that network's isAvailable value.
	 */
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager
					.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
}
