/*
 * Hosts the app's main tabs and keeps the account's cameras in static lists that other screens
 * share. On create it reads the account preferences, registers itself with the bind, add and
 * logout screens, and builds CameraList and DeviceList from the stored login reply (or devicelist
 * as fallback). It then connects each camera and starts a periodic reconnect task on the handler.
 * Connection callbacks arrive on other threads and are posted to the handler, which turns them
 * into status text on the matching DeviceInfo and refreshes HomeFragment. The lists are written
 * back to preferences on pause and emptied on logout or exit, so the next create builds them
 * again.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationUtil;
import com.jh08.Application.MyApplication;
import com.jh08.adapter.CameraListAdapter;
import com.jh08.addcamera.AddCameraBindingActivity;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.bean.MyCameraInfo;
import com.jh08.fragment.SmartHomeFragment;
import com.jh08.jpush.JPushUtil;
import com.jh08.listener.CameraBindDataSendListener;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The main screen. A slide-out menu switches the tabs of a FragmentTabHost: the camera list
 * (home), smart home, account and about. It owns the account's cameras: it builds them from the
 * login reply, connects to each, keeps their connection state for the list, adds the cameras the
 * add flows bind, and drops them all on logout.
 */
public class FragmentMainActivity extends FragmentActivity implements IRegisterIOTCListener,
		BindCameraActivity.OnNotifyFragmentListener, CameraBindDataSendListener,
		AccountFragment.onLogoutListener {

	/** The account's cameras; DeviceList holds the record of the camera at the same index. */
	public static List<MyCamera> CameraList = new ArrayList<MyCamera>();
	/**
	 * Both lists are indexed together: every add, set and clear in this class touches both, and
	 * loops over them stop at the shorter one.
	 */
	public static List<DeviceInfo> DeviceList = new ArrayList<DeviceInfo>();
	/** Cameras of the login reply, filled by the login screens and taken in by this screen. */
	public static List<MyCameraInfo> devicelist = new ArrayList<MyCameraInfo>();
	/** Week-day choices of the schedule screens. */
	public static ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
	/** Mobile-data use for media: 1 Wi-Fi only, 2 always, 3 never. Kept per account email. */
	public static int NetWorkState = 1;
	/**
	 * Created once per process from the application context, so it outlives this activity.
	 */
	public static LocationUtil locationUtil;

	/**
	 * Tab tags also serve as fragment tags; onLogOut looks up the account fragment by TAB_ACCOUNT.
	 */
	public static final String TAB_HOME = "home";
	public static final String TAB_SMARTHOME = "smarthome";
	public static final String TAB_ACCOUNT = "account";
	public static final String TAB_ABOUT = "about";

	/** Request code of the live view; its result carries the last frame for the list. */
	private static final int REQUEST_CODE_LIVE_VIEW = 1;

	/**
	 * Message of a connection state reported by a camera: obj the camera, arg1 the state, arg2 the
	 * AV channel, or -1 for the session.
	 */
	private static final int MSG_CONNECTION_STATE = 1;
	/**
	 * Sent two seconds after the first back press to clear isExit.
	 */
	private static final int MSG_EXIT_TIMEOUT = 2;

	/** Period of the check that connects again the cameras whose session is closed. */
	private static final int RECONNECT_PERIOD_MS = 5000;

	private DrawerLayout dl;
	private FragmentTabHost mTabHost;
	private TextView main_title;
	private ImageView iv_icon, addCam;
	private TextView txtAddCam;
	private View[] menuItems;
	private ImageView[] menuIcons;
	private TextView[] menuTexts;
	/**
	 * These arrays are indexed by tab position and must keep the same order as the fragments added
	 * in initView.
	 */
	private final String[] tabTags = { TAB_HOME, TAB_SMARTHOME, TAB_ACCOUNT, TAB_ABOUT };
	private final int[] tabTitles = { R.string.mainshowHome, R.string.mainshowSmarthome,
			R.string.mainshowAccount, R.string.mainshowAbout };
	private final int[] iconNormal = { R.drawable.home, R.drawable.smarthome, R.drawable.account,
			R.drawable.about };
	private final int[] iconPress = { R.drawable.home_press, R.drawable.smarthome,
			R.drawable.account_press, R.drawable.about_press };

	private HomeFragment homeFragment;
	private SharedPreferences preferences;
	/**
	 * True from the first back press until MSG_EXIT_TIMEOUT arrives; a second press while it is
	 * true exits.
	 */
	private boolean isExit = false;

	/**
	 * The screens that restart a camera (firmware upgrade, Wi-Fi change) close its session, mark it
	 * offline and wait for it to come back online: every few seconds each camera without a session
	 * is connected again, unless the camera refused the last try (unknown UID, wrong password).
	 */
	private final Runnable reconnect = new Runnable() {
		@Override
		public void run() {
			// A refusal is recognised by the status text setStatus wrote, so these must be the
			// same strings it uses.
			String unknown = getResources().getString(R.string.home_fragment_camera_unknow_device);
			String wrongPassword = getResources().getString(R.string.home_fragment_camera_wrong_password);
			// Bounded by both sizes, so a shorter DeviceList never causes an index error.
			for (int i = 0; i < CameraList.size() && i < DeviceList.size(); i++) {
				MyCamera camera = CameraList.get(i);
				DeviceInfo dev = DeviceList.get(i);
				if (!camera.isSessionConnected() && !dev.Online && !unknown.equals(dev.Status)
						&& !wrongPassword.equals(dev.Status)) {
					camera.connect(dev.UID);
					camera.start(Camera.DEFAULT_AV_CHANNEL, dev.View_Account, dev.View_Password);
				}
			}
			// Re-posts itself, so it runs every RECONNECT_PERIOD_MS until onDestroy removes the
			// handler's callbacks.
			handler.postDelayed(this, RECONNECT_PERIOD_MS);
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so its messages run there. It
	 * handles both the camera state messages and the back-press timeout.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CONNECTION_STATE:
				// indexOf compares the posted camera with equals. A camera already removed or
				// replaced gives -1, and the message is dropped.
				int index = CameraList.indexOf(msg.obj);
				if (index >= 0 && index < DeviceList.size()) {
					// An unchanged record skips the list refresh.
					if (!setStatus(CameraList.get(index), DeviceList.get(index), msg.arg1, msg.arg2)) {
						break;
					}
					refreshCameraList();
				}
				break;
			case MSG_EXIT_TIMEOUT:
				// The two seconds for the second back press are over.
				isExit = false;
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		MyApplication.getInstance().addActivity(this);
		// This file holds the email, isLogin and uidArray entries read below.
		preferences = getSharedPreferences("account", 0);
		if (locationUtil == null) {
			locationUtil = new LocationUtil(getApplicationContext());
		}
		// The mobile-data choice is kept in a file named after the account's email; Wi-Fi only
		// until the account has chosen.
		String email = preferences.getString("email", "");
		if (!email.equals("")) {
			NetWorkState = getSharedPreferences(email, 0).getInt("NetWorkState", 1);
		}

		// These static registrations let the bind, add and logout screens call back into this
		// activity.
		BindCameraActivity.setNotifyFragmentListener(this);
		AddCameraBindingActivity.setCameraBindDataSendListener(this);
		AccountFragment.setOnLogoutListener(this);

		initCameraList();
		initView();
		// The first reconnect pass waits one full period, which leaves time for the connects that
		// initCameraList started.
		handler.postDelayed(reconnect, RECONNECT_PERIOD_MS);

		JPushUtil.resumePush(this);
		JPushUtil.setAliasAndTags(this, "", JPushUtil.getTag());
		// Extras are handled after the lists are built, because handleExtras looks the camera up
		// by UID.
		handleExtras(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this newest intent rather than the
		// launching one.
		setIntent(intent);
		handleExtras(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushUtil.onResume(this);
		// Brings the rows up to date with states that arrived while another screen was in front.
		refreshCameraList();
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushUtil.onPause(this);
		// Both are saved on every pause, so the stored data setting and camera list follow the
		// current lists.
		saveNetWorkState();
		saveUidArray();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the reconnect loop and drops pending messages. The cameras stay connected; only
		// this activity stops listening.
		handler.removeCallbacksAndMessages(null);
		for (MyCamera camera : CameraList) {
			camera.unregisterIOTCListener(this);
		}
	}

	private void saveNetWorkState() {
		String email = preferences.getString("email", "");
		// Written only while logged in with an email, into the same per-email file that onCreate
		// reads.
		if (preferences.getBoolean("isLogin", false) && !email.equals("")) {
			getSharedPreferences(email, 0).edit().putInt("NetWorkState", NetWorkState).commit();
		}
	}

	// ---------------------------------------------------------------- cameras

	/**
	 * Builds the camera lists from the account's cameras of the last login, unless they are
	 * already built. The login reply stored in "account"/"uidArray" is read; the cameras the login
	 * screens put into devicelist are the fallback. Each camera is connected at once.
	 */
	private void initCameraList() {
		// When the static lists already hold cameras, this instance only registers as their
		// listener and discards devicelist; nothing is rebuilt or reconnected.
		if (!CameraList.isEmpty()) {
			for (int i = 0; i < CameraList.size(); i++) {
				CameraList.get(i).registerIOTCListener(this);
			}
			devicelist.clear();
			return;
		}
		DeviceList.clear();
		// The stored reply takes precedence over devicelist, which is used only when nothing
		// stored parses.
		List<MyCameraInfo> infos = readUidArray();
		if (infos == null) {
			// Copied first because devicelist is cleared on the next line.
			infos = new ArrayList<MyCameraInfo>(devicelist);
		}
		devicelist.clear();
		for (MyCameraInfo info : infos) {
			// Empty UIDs are skipped, and so are UIDs already listed (compared on their first 20
			// characters, ignoring case), so duplicates in the reply yield one camera.
			if (info.getUid() == null || info.getUid().equals("") || indexOfUID(info.getUid()) >= 0) {
				continue;
			}
			// A camera's UID is 20 characters; a longer one carries the camera type after them.
			String uid = info.getUid().length() > 20 ? info.getUid().substring(0, 20) : info.getUid();
			String name = info.getDeviceName();
			if (name == null || name.equals("")) {
				name = getResources().getString(R.string.txtCamera);
			}
			String password = info.getDevicePass() == null ? "" : info.getDevicePass();
			MyCamera camera = new MyCamera(name, uid, Config.CAMERA_USERNAME, password);
			// A missing share flag counts as "1", the same default readUidArray uses.
			camera.setIsShare(info.getIsShare() == null ? "1" : info.getIsShare());
			camera.setDeviceType(info.getDeviceType());
			// The record carries the camera's UUID, which onActivityResult matches the live view's
			// reply against.
			DeviceInfo dev = new DeviceInfo(0L, camera.getUUID(), name, uid,
					Config.CAMERA_USERNAME, password, "", 3, 0, loadLastFrame(uid));
			CameraList.add(camera);
			DeviceList.add(dev);
			// Each camera is in both lists before it is connected, so a state posted at once
			// already finds it by index.
			connectCamera(camera, dev);
		}
	}

	/** The cameras of the login reply kept in "account"/"uidArray", or null if there is none. */
	private List<MyCameraInfo> readUidArray() {
		String json = preferences.getString("uidArray", null);
		// An empty string is treated like a missing key.
		if (json == null || json.equals("")) {
			return null;
		}
		List<MyCameraInfo> infos = new ArrayList<MyCameraInfo>();
		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				MyCameraInfo info = new MyCameraInfo();
				// The opt defaults turn a missing field into an empty name, password or UID, share
				// "1" and type 0; an entry with an empty UID is later skipped by initCameraList.
				info.setDeviceName(object.optString("deviceName", ""));
				info.setIsShare(object.optString("isShare", "1"));
				info.setUid(object.optString("uid", ""));
				info.setDevicePass(object.optString("devicePass", ""));
				info.setDeviceType(object.optInt("deviceType", 0));
				infos.add(info);
			}
		} catch (Exception e) {
			return null;
		}
		return infos;
	}

	/**
	 * Writes the cameras back to "account"/"uidArray" in the login reply's form, so that cameras
	 * added, renamed or given a new password here are there at the next start.
	 */
	private void saveUidArray() {
		// Nothing is written unless isLogin is set.
		if (!preferences.getBoolean("isLogin", false)) {
			return;
		}
		// The device type is not read back from the cameras: it is kept from the stored entry.
		List<MyCameraInfo> stored = readUidArray();
		JSONArray array = new JSONArray();
		try {
			for (int i = 0; i < CameraList.size(); i++) {
				MyCamera camera = CameraList.get(i);
				JSONObject object = new JSONObject();
				object.put("deviceName", camera.getName());
				object.put("isShare", camera.getIsShare());
				object.put("uid", camera.getUID());
				object.put("devicePass", camera.getPassword());
				// Stays 0 when no stored entry matches, for example for a camera first added in
				// this session.
				int deviceType = 0;
				if (stored != null) {
					for (MyCameraInfo info : stored) {
						// Stored UIDs may carry the type suffix, so they are cut to 20 characters
						// before comparing. If several entries match, the last one wins.
						String storedUid = info.getUid().length() > 20 ? info.getUid().substring(0, 20) : info.getUid();
						if (camera.getUID().equalsIgnoreCase(storedUid)) {
							deviceType = info.getDeviceType();
						}
					}
				}
				object.put("deviceType", deviceType);
				array.put(object);
			}
		} catch (JSONException e) {
			// On a JSON error nothing is written and the previously stored array stays.
			return;
		}
		preferences.edit().putString("uidArray", array.toString()).commit();
	}

	/** The frame the live view saved when it was last left, or null. */
	private Bitmap loadLastFrame(String uid) {
		// Frames are looked up by UID, as <snap path>/<uid>.jpg. A file that fails to decode also
		// yields null.
		File file = new File(SmartHomeFragment.getSnapPath() + "/" + uid + ".jpg");
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		}
		return null;
	}

	private void connectCamera(MyCamera camera, DeviceInfo dev) {
		// Registering first lets the states reported by connect and start reach this activity.
		camera.registerIOTCListener(this);
		// Already open on the record's channel: the camera is marked connected and not started
		// again.
		if (camera.isSessionConnected() && camera.isChannelConnected(dev.ChannelIndex)) {
			dev.Status = getResources().getString(R.string.home_fragment_camera_connected);
			dev.Online = true;
			return;
		}
		dev.Status = getResources().getString(R.string.home_fragment_camera_connecting);
		dev.Online = false;
		// An open session is reused, and only the AV channel is started on it.
		if (!camera.isSessionConnected()) {
			camera.connect(dev.UID);
		}
		camera.start(Camera.DEFAULT_AV_CHANNEL, dev.View_Account, dev.View_Password);
	}

	/** Index of the camera with this UID (its first 20 characters are the camera's UID), or -1. */
	private static int indexOfUID(String uid) {
		if (uid == null) {
			return -1;
		}
		// For example, a 24-character UID from the login reply matches the camera whose UID is its
		// first 20 characters.
		String key = uid.length() > 20 ? uid.substring(0, 20) : uid;
		for (int i = 0; i < CameraList.size(); i++) {
			if (key.equalsIgnoreCase(CameraList.get(i).getUID())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Status text and online flag for a connection state of the camera SDK, reported for the
	 * session (channel -1) or an AV channel. The camera counts as connected once the channel of
	 * its record is open. Returns whether the record changed.
	 */
	private boolean setStatus(MyCamera camera, DeviceInfo dev, int state, int channel) {
		// A state for any channel other than the record's is ignored; session states (-1) always
		// pass this check.
		if (channel >= 0 && channel != dev.ChannelIndex) {
			return false;
		}
		int text;
		switch (state) {
		case Camera.CONNECTION_STATE_CONNECTING:
			// A late connecting report must not override a channel that is already open.
			if (camera.isChannelConnected(dev.ChannelIndex)) {
				return false;
			}
			text = R.string.home_fragment_camera_connecting;
			break;
		case Camera.CONNECTION_STATE_CONNECTED:
			// An open session still waits for its channel.
			text = camera.isChannelConnected(dev.ChannelIndex)
					? R.string.home_fragment_camera_connected
					: R.string.home_fragment_camera_connecting;
			break;
		case Camera.CONNECTION_STATE_UNKNOWN_DEVICE:
			text = R.string.home_fragment_camera_unknow_device;
			break;
		case Camera.CONNECTION_STATE_WRONG_PASSWORD:
			text = R.string.home_fragment_camera_wrong_password;
			break;
		case Camera.CONNECTION_STATE_DISCONNECTED:
		case Camera.CONNECTION_STATE_TIMEOUT:
			text = R.string.home_fragment_camera_disconnected;
			break;
		case 8:// connect failed
			text = R.string.home_fragment_camera_connection_failed;
			break;
		default:
			// Download progress and other channel codes.
			return false;
		}
		dev.Status = getResources().getString(text);
		// Online is true only for the connected text. Connecting, refusals, disconnects and
		// failures all count as offline, and the reconnect loop retries every one of them except
		// the two refusals.
		dev.Online = text == R.string.home_fragment_camera_connected;
		return true;
	}

	void refreshCameraList() {
		if (homeFragment != null) {
			homeFragment.refresh();
		}
	}

	/** Opens the live view of the camera at this list position. */
	void openLiveView(int position) {
		// Positions outside either list are ignored, so a stale row tap opens nothing.
		if (position < 0 || position >= CameraList.size() || position >= DeviceList.size()) {
			return;
		}
		MyCamera camera = CameraList.get(position);
		DeviceInfo dev = DeviceList.get(position);
		Bundle extras = cameraExtras(camera, dev);
		extras.putInt("platForm", camera.getPlatformId());
		Intent intent = new Intent(this, LiveViewActivity.class);
		intent.putExtras(extras);
		startActivityForResult(intent, REQUEST_CODE_LIVE_VIEW);
		MyUtils.animationRunIn(this);
	}

	/**
	 * Used by both the live view and the push path, so both screens get the same camera fields.
	 */
	private Bundle cameraExtras(MyCamera camera, DeviceInfo dev) {
		Bundle extras = new Bundle();
		extras.putString("dev_uid", dev.UID);
		extras.putString("dev_uuid", dev.UUID);
		extras.putString("dev_nickname", camera.getName());
		extras.putString("conn_status", dev.Status);
		extras.putString("view_acc", dev.View_Account);
		extras.putString("view_pwd", dev.View_Password);
		extras.putInt("camera_channel", dev.ChannelIndex);
		extras.putInt("version", camera.getFirmvareVersion());
		return extras;
	}

	/** The live view returns the device ids and the path of the frame it saved (or null). */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results from other requests, cancels and results without extras are ignored.
		if (requestCode != REQUEST_CODE_LIVE_VIEW || resultCode != RESULT_OK || data == null
				|| data.getExtras() == null) {
			return;
		}
		Bundle extras = data.getExtras();
		String uid = extras.getString("dev_uid");
		String uuid = extras.getString("dev_uuid");
		String snap = extras.getString("dev_snap");
		for (int i = 0; i < DeviceList.size(); i++) {
			DeviceInfo dev = DeviceList.get(i);
			// The UID must match; the UUID is checked only when the result carries one.
			if (uid != null && uid.equalsIgnoreCase(dev.UID)
					&& (uuid == null || uuid.equalsIgnoreCase(dev.UUID))) {
				if (snap != null) {
					Bitmap frame = BitmapFactory.decodeFile(snap);
					// A frame that fails to decode leaves the old snapshot in place.
					if (frame != null) {
						dev.Snapshot = frame;
					}
				}
				break;
			}
		}
		// The list is refreshed even if no record matched.
		refreshCameraList();
	}

	/**
	 * Extras of the screens that come back here: the add flow names the new camera (dev_uid and
	 * nick_name), and a push notification names the camera whose messages to show.
	 */
	private void handleExtras(Intent intent) {
		Bundle extras = intent == null ? null : intent.getExtras();
		if (extras == null) {
			return;
		}
		String uid = extras.getString("dev_uid");
		// indexOfUID returns -1 for a null UID, so intents without dev_uid stop here.
		int index = indexOfUID(uid);
		if (index < 0) {
			return;
		}
		String nickName = extras.getString("nick_name");
		if (nickName != null && !nickName.equals("")) {
			CameraList.get(index).setName(nickName);
			DeviceList.get(index).NickName = nickName;
			// A rename is saved at once instead of waiting for the next pause.
			saveUidArray();
			refreshCameraList();
		}
		// uid is non-null here because indexOfUID found it.
		if (MyApplication.isFromJpush && MyApplication.jpushBundle != null
				&& uid.equals(MyApplication.jpushBundle.getString("dev_uid"))) {
			// The media centre's back key clears isFromJpush and comes back here.
			MyCamera camera = CameraList.get(index);
			DeviceInfo dev = DeviceList.get(index);
			Bundle bundle = cameraExtras(camera, dev);
			bundle.putBoolean("JPUSH", true);
			bundle.putInt("platform", camera.getPlatformId());
			Intent tab = new Intent(this, TabMainActivity.class);
			tab.putExtras(bundle);
			startActivity(tab);
			MyUtils.animationRunIn(this);
		}
	}

	// ---------------------------------------------------------------- listeners

	/** A camera bound by BindCameraActivity, already in both lists: connect to it. */
	@Override
	public void onNewCameraAdd(MyCamera camera, DeviceInfo dev) {
		// The camera is connected before it is saved, so the stored array already includes it.
		connectCamera(camera, dev);
		JPushUtil.setAliasAndTags(this, "", JPushUtil.getTag());
		saveUidArray();
		refreshCameraList();
	}

	/** A camera bound by AddCameraBindingActivity: it joins the lists, replacing one of its UID. */
	@Override
	public void onCameraBindDataSend(MyCamera camera, DeviceInfo dev) {
		// Matched on the first 20 characters, ignoring case, as initCameraList does.
		int index = indexOfUID(camera.getUID());
		if (index >= 0) {
			// The old instance stops reporting here. It is disconnected unless it is the very
			// object being added again.
			CameraList.get(index).unregisterIOTCListener(this);
			if (CameraList.get(index) != camera) {
				CameraList.get(index).disconnect();
			}
			CameraList.set(index, camera);
			DeviceList.set(index, dev);
		} else {
			CameraList.add(camera);
			DeviceList.add(dev);
		}
		// The record's view password follows the camera's, so later connects and reconnects use
		// the password the bind flow set.
		dev.View_Password = camera.getPassword();
		// A record that arrives without a frame takes the one saved for this UID, if any.
		if (dev.Snapshot == null) {
			dev.Snapshot = loadLastFrame(camera.getUID());
		}
		connectCamera(camera, dev);
		JPushUtil.setAliasAndTags(this, "", JPushUtil.getTag());
		saveUidArray();
		refreshCameraList();
	}

	/** Logout: drop the account's cameras and go back to the login screen. */
	@Override
	public void onLogOut(boolean isLogout) {
		if (!isLogout) {
			return;
		}
		// The type check also covers a tab whose fragment has not been created, because
		// findFragmentByTag then gives null.
		Fragment account = getSupportFragmentManager().findFragmentByTag(TAB_ACCOUNT);
		if (account instanceof AccountFragment) {
			((AccountFragment) account).removeAllCamera();
		}
		// Released before the login screen starts, so that screen does not see this account's
		// cameras.
		releaseCameras();
		Toast.makeText(getApplicationContext(),
				getResources().getString(R.string.register_logout_success), Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
		MyUtils.animationRunOut(this);
	}

	/** Disconnects every camera and empties the lists, so the next entry builds them afresh. */
	private void releaseCameras() {
		// Unregistering first keeps the states caused by stop and disconnect from being posted to
		// this activity.
		for (MyCamera camera : CameraList) {
			camera.unregisterIOTCListener(this);
			camera.stop(Camera.DEFAULT_AV_CHANNEL);
			camera.disconnect();
		}
		// All four static lists are emptied, so initCameraList's non-empty check fails next time
		// and the lists are rebuilt from storage.
		CameraList.clear();
		DeviceList.clear();
		devicelist.clear();
		list.clear();
	}

	// IOTC callbacks come on the SDK's threads; the state is applied on the main thread.

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// A channel of -1 marks a session state for setStatus.
		postState(camera, resultCode, -1);
	}

	@Override
	public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
		postState(camera, resultCode, sessionChannel);
	}

	private void postState(Camera camera, int state, int channel) {
		// sendToTarget queues the message on the handler's main-thread looper, where setStatus may
		// safely touch the lists and views.
		handler.obtainMessage(MSG_CONNECTION_STATE, state, channel, camera).sendToTarget();
	}

	@Override
	public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
	}

	@Override
	public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate,
			int onlineNm, int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
	}

	// ---------------------------------------------------------------- tabs and menu

	private void initView() {
		dl = (DrawerLayout) findViewById(R.id.dl);
		main_title = (TextView) findViewById(R.id.main_title);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		addCam = (ImageView) findViewById(R.id.addCam);
		txtAddCam = (TextView) findViewById(R.id.txtAddCam);
		menuItems = new View[] { findViewById(R.id.myhome), findViewById(R.id.mysmarthome),
				findViewById(R.id.myaccount), findViewById(R.id.myabout) };
		menuIcons = new ImageView[] { (ImageView) findViewById(R.id.home),
				(ImageView) findViewById(R.id.smarthome), (ImageView) findViewById(R.id.account),
				(ImageView) findViewById(R.id.about) };
		menuTexts = new TextView[] { (TextView) findViewById(R.id.txtHome),
				(TextView) findViewById(R.id.txtSmarthome), (TextView) findViewById(R.id.txtAccount),
				(TextView) findViewById(R.id.txtAbout) };

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		// Fragment classes in the same order as tabTags.
		Class<?>[] fragments = { HomeFragment.class, SmartHomeFragment.class,
				AccountFragment.class, AboutFragment.class };
		for (int i = 0; i < tabTags.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(tabTags[i]).setIndicator(tabTags[i]), fragments[i],
					null);
		}
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// Every tab change, whether from the menu or the tab host, goes through showTab.
				showTab(mTabHost.getCurrentTab());
			}
		});

		for (int i = 0; i < menuItems.length; i++) {
			final int index = i;
			menuItems[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Switching the tab fires onTabChanged, which updates the title and the menu
					// highlight.
					mTabHost.setCurrentTab(index);
					dl.closeDrawer(GravityCompat.START);
				}
			});
		}
		iv_icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dl.isDrawerOpen(GravityCompat.START)) {
					dl.closeDrawer(GravityCompat.START);
				} else {
					dl.openDrawer(GravityCompat.START);
				}
			}
		});
		addCam.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FragmentMainActivity.this, AddCameraActivity.class);
				// REORDER_TO_FRONT brings an existing add screen to the front instead of starting
				// a second one.
				intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
				MyUtils.animationRunIn(FragmentMainActivity.this);
			}
		});
		// The change listener was set after the tabs were added, so the first tab's look is
		// applied here.
		showTab(mTabHost.getCurrentTab());
	}

	/** Title, add button and menu highlight of the current tab. */
	private void showTab(int index) {
		main_title.setText(getResources().getString(tabTitles[index]));
		// The title's icon is the section's; it opens the menu.
		iv_icon.setImageResource(iconNormal[index]);
		// The add-camera button and its label are shown only on the home tab.
		addCam.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		txtAddCam.setVisibility(index == 0 ? View.VISIBLE : View.GONE);
		for (int i = 0; i < menuItems.length; i++) {
			boolean selected = i == index;
			menuItems[i].setSelected(selected);
			menuIcons[i].setImageResource(selected ? iconPress[i] : iconNormal[i]);
			menuTexts[i].setTextColor(getResources().getColor(selected
					? R.color.home_slide_itemtext_color_press
					: R.color.home_slide_itemtext_color_normal));
		}
	}

	/** Back closes the menu; otherwise a second press within two seconds leaves the app. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (dl.isDrawerOpen(GravityCompat.START)) {
				dl.closeDrawer(GravityCompat.START);
			} else if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.press_again_exit), Toast.LENGTH_SHORT).show();
				// Clears isExit after 2000 ms, which is the two-second window for the second
				// press.
				handler.sendEmptyMessageDelayed(MSG_EXIT_TIMEOUT, 2000);
			} else {
				saveNetWorkState();
				// The data setting is saved and the cameras released before the app's activities
				// are closed.
				releaseCameras();
				MyApplication.getInstance().exit();
			}
			// Back is always consumed here, so this activity never finishes through the default
			// back path.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The camera list tab. Rows come from CameraList/DeviceList through CameraListAdapter; a tap
	 * opens the live view.
	 */
	public static class HomeFragment extends Fragment {
		private CameraListAdapter adapter;

		@Override
		public void onAttach(Activity activity) {
			super.onAttach(activity);
			((FragmentMainActivity) activity).homeFragment = this;
		}

		@Override
		public void onDetach() {
			super.onDetach();
			FragmentMainActivity main = (FragmentMainActivity) getActivity();
			// The field is cleared only if it still points to this fragment, so a newer attached
			// instance keeps its registration.
			if (main != null && main.homeFragment == this) {
				main.homeFragment = null;
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View view = inflater.inflate(R.layout.home_fragment, container, false);
			ListView listView = (ListView) view.findViewById(R.id.listView);
			adapter = new CameraListAdapter(getActivity(), listView, getActivity());
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					((FragmentMainActivity) getActivity()).openLiveView(position);
				}
			});
			return view;
		}

		@Override
		public void onResume() {
			super.onResume();
			// Refreshes on resume so the rows show states that arrived while the fragment was
			// hidden.
			refresh();
		}

		void refresh() {
			// refresh can be called before onCreateView has built the adapter, so a null adapter
			// is skipped.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}
}
