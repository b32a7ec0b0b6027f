/*
 * Shows and edits one camera's settings. It reads the camera's whole settings block from the
 * device, lets the user change options through switches and child screens, and sends a patched
 * copy of the block back. onCreate finds the camera and its device record in
 * FragmentMainActivity's lists and registers for IOTC callbacks, and initView requests the block.
 * receiveIOCtrlData hands every reply to the main-thread handler, whose 2114 case parses the block
 * into fields and copies it into setData. Child screens return pending values through
 * onActivityResult, and quit(true) writes each one into setData only where it differs from the
 * device's value, then sends the block. The 2116 reply ends the screen with a result, and delayed
 * Runnables turn missing replies into failure messages.
 */
package com.jh08.oem_11.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.LocationUtil;
import com.dropbox.core.android.Auth;
import com.jh08.Application.MyApplication;
import com.jh08.bean.Config;
import com.jh08.bean.DeviceInfo;
import com.jh08.bean.JH08Camera;
import com.jh08.bean.MyCamera;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.DatabaseManager;
import com.jh08.utils.HttpConnectUtilV2;
import com.jh08.utils.MyUtils;
import com.jh08.utils.NetworkUtil;
import com.jh08.utils.SharedPreferencesUtil;
import com.jh08.utils.UpdateServiceVersion;
import com.jh08.utils.UploadUseLogUtil;
import com.jh08.utils.Urls;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.TimeZone;

import org.json.JSONObject;
import org.json.JSONTokener;

@SuppressLint("Recycle")
public class CameraMainSettingsActivity extends Activity implements OnClickListener, IRegisterIOTCListener {
    /* FTP显示开关 */
    private int FTPCLICKTIME = 0;
    /**
     * Rows of the settings list; each clickable one is routed through onClick to a child screen or
     * a device command.
     */
    private RelativeLayout cameraSettingLin, cameraScheduleLin,
            alertSettingsLin, alertScheduleLin, cameraDetailsLin, notificationRel, titleRel,
            formatSDCardLin, recordSettingsRel, firmwareUpdateRel, timeSynchronizationRel,
            cameraRestartRel, wifiLin, dropboxStorageSetRel, dropBoxValidate, FTPAccessibilityRel, FTPUpLoadSetRel;
    private ImageView LEDSwitch, alertSwitch, alertSettingLine, alertScheduleLine,dropboxline,FTPLine;
    private TextView canRecordState, updateState,txtFTPTips,dropboxTitle;
    private ImageView OK, goBack;
    /**
     * Mirrors the LED switch image: true when the device's led_off byte is 0 or the user has
     * turned the switch on.
     */
    private boolean isCameraOpen = false;
    private boolean isAlertOpen = false;
    /**
     * Pending value for byte 60 of the block: 0 means the alert is on and 1 means off, the same
     * sense as alertsState. setAlertsState seeds it from the device, and -1 means there is nothing
     * to write.
     */
    private int isAlertTemp = -1;
    /**
     * videoFlip through volumeIndex come back from the camera settings screen (request 108) and
     * stay -1 until it returns RESULT_OK. quit writes each one only when it differs from the
     * device value.
     */
    private int videoFlip = -1;
    private int nightVersionIndex = -1;
    private int videoQualityIndex = -1;
    private int isNightVersionOpen = -1;
    private int isMicrophoneOpen = -1;
    private int volumeIndex = -1;
    public static ArrayList<JH08Camera> list = new ArrayList<JH08Camera>();
    public static HashMap<String, Boolean> isSelected = new LinkedHashMap<String, Boolean>();
    /**
     * Row index into timeZoneList picked on the details screen (request 112). -1 means unchanged;
     * in that case the device's tzID is reported to the caller instead.
     */
    private int timeZoneID = -1;
    public static final int RELTIME_VIDEO_TIME = 300;
    /**
     * Pending notification mode from request 122, written to byte 65 and to the device's database
     * row; -1 when that screen was cancelled.
     */
    private int notify_type_temp = -1;
    /**
     * Pending record type for byte 45. It is set either from request 123 or, after the alarm
     * screen (request 113), from the stored recordType preference.
     */
    private int recordType_temp = -1;
    /**
     * Set to 1 by weekChange for each day that has a non-zero schedule entry; nothing in this
     * class sets them back to 0.
     */
    private int isSelectedSun = 0, isSelectedMon = 0, isSelectedTue = 0, isSelectedWed = 0,
            isSelectedThu = 0, isSelectedFri = 0, isSelectedSat = 0;
    /**
     * Built by weekChange. text holds one 0/1 flag per day from Sunday to Saturday joined by
     * commas, and nameText holds the labels of the scheduled days run together; the 2114 case
     * saves them as weekText and nameText.
     */
    private String text = "", nameText = "";
    private byte[] day = new byte[7];
    /**
     * Off and on times of the schedule, taken from the last scheduled day weekChange finds, so
     * Saturday's entry wins over earlier days.
     */
    private byte offHour = 0, offMinute = 0, onHour = 0, onMinute = 0;
    /**
     * Device value of byte 60, where 0 means the alert is on.
     */
    private int alertsState = -1;
    /**
     * Device value of byte 58, compared against isNightVersionOpen before anything is written.
     */
    private int nightVision = -1;
    private DeviceInfo mDevice;
    /**
     * Raw response from the firmware-version URL read by MyThread. Its first 8 bytes hold a dotted
     * version string; null means the read failed, which the update row reports as a server error.
     */
    private byte[] version_data = null;
    /**
     * Server version packed as major*0x10000 + minor*0x100 + patch. For example, "1.2.3" gives
     * 65536 + 512 + 3 = 66051, which compares directly with version.
     */
    private int ver_server = 0;
    private String IPCamVersion = "";
    /**
     * Device firmware version read from offset 128 of the block (offset 32 of the device-info
     * slice). 0 is treated as unknown and never offers an update.
     */
    private int version = 0;
    /**
     * Device value of byte 56, where 0 means the LED is on. led_off_temp starts as a copy of it
     * and then follows the switch.
     */
    private int led_off = -1;
    private int led_off_temp = -1;
    /**
     * Used only by UpdateDeviceThread, which sets it to null once the server accepts the report.
     */
    private LocationUtil locationUtil;
    /**
     * preferences is the shared "account" file that supplies email and pass to UpdateDeviceThread.
     * mFTPPreferences is the "SHOW_ALL" file that holds isFTPShow.
     */
    private SharedPreferences preferences, mFTPPreferences;
    private boolean validatesucceed = false;
    /**
     * Device value of byte 46. upload_type_temp is the pending value from the storage screen
     * (request 120) and is kept when that screen is cancelled.
     */
    private int upload_type = -1;
    private int upload_type_temp = -1;
    private boolean isUploadOn = false;
    private byte[] szTimeZoneString = null;
    /**
     * Signed UTC offset in minutes set by getTimeZonetDate; for example, "+05:30" gives 330. quit
     * stores it divided by ten in byte 42.
     */
    private int mtotalMinute = 0;
    /**
     * Rows of timeZone.csv after the header, each cut to its first 11 fields. A row's index is the
     * time zone ID used by the details screen and sent to newer firmware.
     */
    private String[] timeZoneList = null;
    /**
     * Row of timeZoneList matched for time synchronization. It stays -1 until a match is found,
     * and -1 makes timeSynchronization report failure.
     */
    private int mPostition = -1;
    /**
     * quality, flipMirror, recordType and ftp_upload are the device values of bytes 48, 50, 45 and
     * 13; quit compares each with its pending value.
     */
    private int quality = -1;
    private int flipMirror = -1;
    private int recordType = -1;
    private int ftp_upload = -1;
    private int ftp_upload_temp = -1;
    /**
     * Set once the user confirms a restart, and passed back to the caller in every result bundle.
     */
    private boolean isRestartCamera = false;
    /**
     * Shared timeout flag. settingInfoRunnable sets it so a late 2114 reply is ignored, and
     * runnable3 sets it so a late 2386 reply shows no success toast. getAccessToken clears it when
     * it sends a token.
     */
    private boolean isTimeout = false;
    /**
     * Armed when the time string is sent. The delayed task in the 1926 case clears it, so the
     * success toast appears only once.
     */
    private boolean isTimeSyncSucceed = false;
    /**
     * Chosen from byte 11 of the block. 0 means the time zone at offset 8 is stored as a 4-byte
     * name. Any other value means a numbered zone, plus the offset and daylight-saving fields that
     * quit writes.
     */
    private boolean isOldVersion = true;
    /**
     * Ensures only the first 897 reply after a format request is acted on; it is reset to false
     * each time the format dialog is opened.
     */
    private boolean isFormatTFCard = false;
    /**
     * Holds the first 8 bytes of the block, read as a null-terminated password string.
     */
    byte[] password_byte = new byte[8];
    private String password, timeZoneName;
    /**
     * 44-byte slice from offset 96: model (16 bytes), vendor (16), firmware version (4), total
     * flash (4) and free flash (4).
     */
    byte[] deviceInformation_byte = new byte[44];
    /**
     * Weekly alarm schedule copied from offset 67: seven days starting with Sunday, 4 bytes each,
     * as off hour, off minute, on hour and on minute.
     */
    byte[] alarm_information_byte = new byte[28];
    private AnimationDrawable animationDrawable;
    private AnimationDrawable animationDrawable_dialog;
    private boolean isPress = false;
    private ProgressDialog updataDialog, restartDialog, formatDialog,
            restartLoadingDialog, returnDialog;
    /**
     * Firmware-version check started after each 2114 reply and interrupted when the screen closes.
     */
    private MyThread thread;
    /**
     * platform is byte 43 of the block; the value 108 hides the storage, FTP and format rows.
     * platformId comes from the camera object.
     */
    private int platform, platformId;
    private MyCamera mCamera;
    private LinearLayout loading, main;
    /**
     * Payload of the message being handled. It is reassigned from the bundle on every message, so
     * it is null for messages sent without one.
     */
    private byte[] data;
    private UpdateDeviceThread updateDeviceThread;
    private ReConnectDeviceThread connectDeviceThread;
    /**
     * Copy of the settings block from the 2114 reply. quit patches it in place and sends it back,
     * so bytes the user did not change go out exactly as received, apart from byte 11, which is
     * cleared on receipt.
     */
    private byte[] setData;
    /**
     * Time zone read from offset 8. For newer firmware it is turned into a row index of
     * timeZoneList.
     */
    private int tzID;
    private String dev_nickname, description;
    /**
     * Static, so they outlive this activity; devUID names the fallback preferences file when the
     * activity starts without extras.
     */
    public static String devUID, devUUID;
    private boolean mLoggedIn;
    private SharedPreferences settings;
    /**
     * Device values of bytes 61, 62, 66, 65 and 59, compared against the pending edits in quit.
     */
    private int sensitivity_md, vol_alarm_sensitivity, mic_enable, notify_mode, volume;
    private byte enable, enablephone;
    public static final int AVIOCTRL_SET_VIDEO_CAPTURE_START = 0;
    public static final int AVIOCTRL_SET_VIDEO_CAPTURE_END = 1;
    public static final int AVIOCTRL_SET_VIDEO_CAPTURE_QUERY = 2;
    private int mSelectedChannel;
    private final static String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    private final static String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
    private final static boolean USE_OAUTH1 = false;
    private static final String ACCOUNT_PREFS_NAME = "prefs";
    private static final String ACCESS_KEY_NAME = "ACCESS_KEY";
    private static final String ACCESS_SECRET_NAME = "ACCESS_SECRET";
    /**
     * Card capacity from the device-info slice. 0 or less means no card, a value below 1800 is
     * treated as unsupported, and only 1800 or more opens the recording and format screens.
     */
    private int totalFlash, freeFlash;
    private int PLATFORM_MTK6582 = 8;
    private int PLATFORM_MTK6582_NIGHT_VISION = 9;
    private int PLATFORM_MTK6582_IRCUT = 108;
    private int PLATFORM_MTK6582_NIGHT_VISION_IRCUT = 109;
    private int PLATFORM_MTK6582_IRCUT_433 = 122;
    private int PLATFORM_MTK6582_NIGHT_VISION_IRCUT_433 = 123;

    /**
     * Resolves the camera from the intent extras. Without extras, it uses the preferences file
     * named by the static devUID kept from an earlier launch, where the 2114 case saved these
     * values. The camera and the device record must both match on UUID and UID, ignoring case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.camera_main_settings_activity);
        MyApplication.getInstance().addActivity(this);
        // 得到经纬度坐标
        locationUtil = new LocationUtil(
                getApplicationContext());
        preferences = getSharedPreferences("account",
                Context.MODE_PRIVATE); // 获取SharedPreferences对象

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            devUUID = bundle.getString("dev_uuid");
            devUID = bundle.getString("dev_uid");
            dev_nickname = bundle.getString("dev_nickname");
            mSelectedChannel = bundle.getInt("camera_channel");
            settings = getSharedPreferences(devUID, Context.MODE_PRIVATE); // 获取SharedPreferences对象
        } else {
            settings = getSharedPreferences(devUID, Context.MODE_PRIVATE); // 获取SharedPreferences对象
            devUUID = settings.getString("dev_uuid", "");
            devUID = settings.getString("dev_uid", "");
            dev_nickname = settings.getString("dev_nickname", "");
            mSelectedChannel = settings.getInt("camera_channel", 0);
        }
        if (FragmentMainActivity.CameraList != null) {
            for (MyCamera camera : FragmentMainActivity.CameraList) {
                if (devUUID.equalsIgnoreCase(camera.getUUID())
                        && devUID.equalsIgnoreCase(camera.getUID())) {
                    mCamera = camera;
                    // Registering here makes the camera deliver its replies to receiveIOCtrlData;
                    // onDestroy undoes the registration.
                    mCamera.registerIOTCListener(this);
                    break;
                }
            }
        }
        if (FragmentMainActivity.DeviceList != null) {
            for (DeviceInfo dev : FragmentMainActivity.DeviceList) {
                if (devUUID.equalsIgnoreCase(dev.UUID)
                        && devUID.equalsIgnoreCase(dev.UID)) {
                    mDevice = dev;
                    break;
                }
            }
        }
        // initView and the log upload both dereference mCamera, so a matching camera must have
        // been found in the list above.
        initView();
        // Reports a usage entry for this camera, together with the shared location helper.
        UploadUseLogUtil.get_instance(getApplicationContext(), mCamera.getUID(), "4",
                FragmentMainActivity.locationUtil).uploadUseLog();
    }

    /**
     * Builds the list in a loading state. The main list stays hidden and OK stays disabled until
     * the 2114 reply fills setData, because quit can only patch a block that exists.
     */
    private void initView() {
        // The table must be loaded before the 2114 reply arrives, since that reply maps a numbered
        // zone to its name through timeZoneList.
        if (mCamera != null)
            initTimeZone();
        titleRel = (RelativeLayout) findViewById(R.id.titleRel);
        titleRel.setOnClickListener(this);
        goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        OK = (ImageView) findViewById(R.id.OK);
        OK.setOnClickListener(this);
        OK.setEnabled(false);
        loading = (LinearLayout) findViewById(R.id.loading);
        loading.setVisibility(View.VISIBLE);
        // 动画开始运行
        ImageView imageView = (ImageView) findViewById(R.id.img);
        animationDrawable = (AnimationDrawable) imageView.getBackground();
        animationDrawable.start();
        main = (LinearLayout) findViewById(R.id.main);
        main.setVisibility(View.GONE);
        LEDSwitch = (ImageView) findViewById(R.id.LEDSwitch);
        LEDSwitch.setOnClickListener(this);
        firmwareUpdateRel = (RelativeLayout) findViewById(R.id.firmwareUpdateRel);
        firmwareUpdateRel.setOnClickListener(this);
        // Stays unclickable until MyThread reports back through message 114 or 115.
        firmwareUpdateRel.setClickable(false);
        updateState = (TextView) findViewById(R.id.updateState);
        updateState.setText(getResources().getString(R.string.txtLoading));
        timeSynchronizationRel = (RelativeLayout) findViewById(R.id.timeSynchronizationRel);
        timeSynchronizationRel.setOnClickListener(this);
        timeSynchronizationRel.setVisibility(View.GONE);
        cameraRestartRel = (RelativeLayout) findViewById(R.id.cameraRestartRel);
        cameraRestartRel.setOnClickListener(this);
        cameraRestartRel.setVisibility(View.GONE);
        dropBoxValidate = (RelativeLayout) findViewById(R.id.dropBoxValidate);
        dropBoxValidate.setOnClickListener(this);
        dropboxStorageSetRel = (RelativeLayout) findViewById(R.id.dropboxStorageSetRel);
        dropboxTitle = (TextView) findViewById(R.id.dropboxTitle);
        dropboxline = (ImageView) findViewById(R.id.dropboxline);
        notificationRel = (RelativeLayout) findViewById(R.id.notificationRel);
        canRecordState = (TextView) findViewById(R.id.canRecordState);
        platformId = mCamera.getPlatformId();
        FTPUpLoadSetRel = (RelativeLayout) findViewById(R.id.FTPUpLoadSetRel);
        FTPAccessibilityRel = (RelativeLayout) findViewById(R.id.FTPAccessibilityRel);
        txtFTPTips = (TextView) findViewById(R.id.txtFTPTips);
        FTPLine = (ImageView) findViewById(R.id.FTPLine);
        mFTPPreferences = getSharedPreferences("SHOW_ALL", Context.MODE_PRIVATE);
        // The FTP rows stay hidden unless a tenth tap on the title bar has stored isFTPShow.
        // Platform 108 hides them again once the block arrives.
        if (null != mFTPPreferences && mFTPPreferences.getBoolean("isFTPShow", false)) {
            FTPAccessibilityRel.setVisibility(View.VISIBLE);
            FTPUpLoadSetRel.setVisibility(View.VISIBLE);
            txtFTPTips.setVisibility(View.VISIBLE);
            FTPLine.setVisibility(View.VISIBLE);
        } else {
            FTPAccessibilityRel.setVisibility(View.GONE);
            FTPUpLoadSetRel.setVisibility(View.GONE);
            txtFTPTips.setVisibility(View.GONE);
            FTPLine.setVisibility(View.GONE);
        }
        formatSDCardLin = (RelativeLayout) findViewById(R.id.formatSDCardLin);
        recordSettingsRel = (RelativeLayout) findViewById(R.id.recordSettingsRel);
        alertSwitch = (ImageView) findViewById(R.id.alertSwitch);
        alertSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_off));
        alertSettingsLin = (RelativeLayout) findViewById(R.id.alertSettingsLin);
        alertScheduleLin = (RelativeLayout) findViewById(R.id.alertScheduleLin);
        alertSettingLine = (ImageView) findViewById(R.id.alertSettingLine);
        alertScheduleLine = (ImageView) findViewById(R.id.alertScheduleLine);
        cameraSettingLin = (RelativeLayout) findViewById(R.id.cameraSettingLin);
        cameraScheduleLin = (RelativeLayout) findViewById(R.id.cameraScheduleLin);
        wifiLin = (RelativeLayout) findViewById(R.id.wifiLin);
        cameraDetailsLin = (RelativeLayout) findViewById(R.id.cameraDetailsLin);
        cameraSettingLin.setOnClickListener(this);
        cameraScheduleLin.setOnClickListener(this);
        wifiLin.setOnClickListener(this);
        alertSettingsLin.setOnClickListener(this);
        alertScheduleLin.setOnClickListener(this);
        cameraDetailsLin.setOnClickListener(this);
        dropboxStorageSetRel.setOnClickListener(this);
        notificationRel.setOnClickListener(this);
        alertSwitch.setOnClickListener(this);
        recordSettingsRel.setOnClickListener(this);
        formatSDCardLin.setOnClickListener(this);
        FTPAccessibilityRel.setOnClickListener(this);
        FTPUpLoadSetRel.setOnClickListener(this);
        MyUtils.creatLoadingDialog(CameraMainSettingsActivity.this);
        // Requests the settings block with a 4-byte zero payload; the answer arrives as 2114
        // through receiveIOCtrlData.
        if (mCamera != null)
            mCamera.sendIOCtrl(0, 2113, new byte[4]);
        // Watchdog: if no usable 2114 reply comes within 25 s, settingInfoRunnable closes the
        // screen with RESULT_CANCELED. The 2114 case removes this timer.
        handler.postDelayed(settingInfoRunnable, 25 * 1000);
    }

    /**
     * 显示对话框
     */
    public void showDialog() {
        // Confirms leaving without saving. OK stops pending timers, threads and animations, then
        // returns RESULT_OK with the camera identity, the restart flag and the time zone. It never
        // calls quit, so no pending edit is sent to the device.
        returnDialog = new ProgressDialog(CameraMainSettingsActivity.this);
        returnDialog.show();
        returnDialog.setContentView(R.layout.dialog_cancle_and_confirm);
        returnDialog.setCancelable(false);
        returnDialog.setCanceledOnTouchOutside(false);
        TextView dialog_message = (TextView) returnDialog
                .findViewById(R.id.dialog_message);
        dialog_message.setText(getResources().getString(R.string.txtBackTips));
        TextView dialog_tips = (TextView) returnDialog.findViewById(R.id.tips);
        dialog_tips.setVisibility(View.GONE);
        Button cancle = (Button) returnDialog.findViewById(R.id.cancel);
        cancle.setText(getResources()
                .getString(R.string.Close));
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnDialog.dismiss();
            }
        });
        Button ok = (Button) returnDialog.findViewById(R.id.ok);
        ok.setText(getResources().getString(R.string.OK));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                returnDialog.dismiss();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                if (handler != null && settingInfoRunnable != null) {
                    handler.removeCallbacks(settingInfoRunnable);
                }
                if (handler != null && runnable != null) {
                    handler.removeCallbacks(runnable);
                }
                if (thread != null) {
                    thread.interrupt();
                    thread = null;
                }
                if (connectDeviceThread != null) {
                    connectDeviceThread.interrupt();
                    connectDeviceThread = null;
                }
                MyUtils.stopLoadingDialog();
                if (animationDrawable != null && animationDrawable.isRunning()) {
                    animationDrawable.stop();
                }
                if (animationDrawable_dialog != null
                        && animationDrawable_dialog.isRunning()) {
                    animationDrawable_dialog.stop();
                }
                bundle.putString("dev_uuid", devUUID);
                bundle.putString("dev_uid", devUID);
                bundle.putBoolean("isRestartCamera", isRestartCamera);
                // A zone picked on the details screen takes precedence over the one read from the
                // device.
                if (timeZoneID != -1) {
                    bundle.putInt("timeZoneID", timeZoneID);
                } else {
                    bundle.putInt("timeZoneID", tzID);
                }
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                MyUtils.animationRunOut(CameraMainSettingsActivity.this);
            }
        });
    }

    /**
     * Fires 5 s after a token is sent. Setting isTimeout keeps a later 2386 reply silent;
     * getAccessToken removes this task before rearming it.
     */
    private Runnable runnable3 = new Runnable() {

        @Override
        public void run() {
            isTimeout = true;
            showToast(getString(R.string.dropbox_send_authorization_time_out));
        }
    };
    /**
     * Set before the OAuth flow leaves this screen, so onResume knows to read the token when the
     * user returns.
     */
    private boolean isFromDropboxValidate = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag after the read keeps later resumes from sending the same token again.
        if (isFromDropboxValidate) {
            getAccessToken();
            isFromDropboxValidate = false;
        }
    }

    /**
     * 用Auth.startOAuth2Authentication返回
     */
    private void getAccessToken() {
        // Tokens are stored per camera under "access-token_" plus the camera's UID. A token equal
        // to the stored one only shows a toast. A new token is stored, copied zero-padded into a
        // 100-byte buffer and sent with command 2385; a 5 s timeout is armed, and the reply is
        // 2386.
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        String accessToken = Auth.getOAuth2Token(); // generate Access Token
        if (accessToken != null) {
            String temp_access_token = prefs.getString("access-token_"
                    + mCamera.getUID(), null);
            if (temp_access_token != null && temp_access_token.equals(accessToken)) {
                showToast(getString(R.string.dropbox_no_authorization));
            } else {
                byte[] buf = new byte[100];
                Editor edit = prefs.edit();
                edit.putString("access-token_" + mCamera.getUID(), accessToken);
                edit.apply();
                byte[] Token = accessToken.getBytes();
                System.arraycopy(Token, 0, buf, 0, Token.length);
                if (mCamera != null) {
                    mCamera.sendIOCtrl(0, 2385, buf);
                    handler.removeCallbacks(runnable3);
                    handler.postDelayed(runnable3, 5000);
                    isTimeout = false;
                }
            }
        }
    }

    /**
     * Returns the application's label as reported by the package manager.
     */
    public String getApplicationName() {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;

    }

    /**
     * 显示信息
     *
     * @param msg 要显示的内容
     */
    private void showToast(String msg) {
        Toast error = Toast.makeText(this, msg, Toast.LENGTH_LONG);
        error.show();
    }

    /**
     * Routes taps. Rows that open child screens use request codes that onActivityResult matches
     * (108, 110 to 113, 120, 122, 123, 153, 182). Rows that send commands open a confirmation
     * dialog first.
     */
    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.OK:
                // isPress records that OK was pressed, so the 2116 reply closes the screen instead
                // of only clearing the SMS preferences.
                isPress = true;
                quit(true);
                break;
            case R.id.titleRel:
                // Testing for exactly 9 means only the tenth tap shows the rows; the count keeps
                // rising on later taps.
                if (FTPCLICKTIME == 9) {
                    FTPAccessibilityRel.setVisibility(View.VISIBLE);
                    FTPUpLoadSetRel.setVisibility(View.VISIBLE);
                    txtFTPTips.setVisibility(View.VISIBLE);
                    FTPLine.setVisibility(View.VISIBLE);
                    SharedPreferences.Editor editor = mFTPPreferences.edit();
                    editor.putBoolean("isFTPShow", true);
                    editor.commit();
                }
                FTPCLICKTIME++;
                break;
            case R.id.goBack:
                showDialog();
                break;
            case R.id.wifiLin: // WIFI设置
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(this, AdvancedSettingSetWiFiActivity.class);
                startActivityForResult(intent, 0);
                MyUtils.animationRunIn(this);
                break;
            case R.id.cameraRestartRel:// 重启摄像头
                showProgressDialog_restart();
                break;
            case R.id.cameraScheduleLin: // 摄像头时间表
                intent.setClass(CameraMainSettingsActivity.this,
                        CameraScheduleActivity.class);
                bundle.putString("dev_uid", devUID);
                bundle.putString("dev_uuid", devUUID);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 110);
                MyUtils.animationRunIn(this);
                break;
            case R.id.firmwareUpdateRel:// 固件更新
                // With no server data the check counts as failed. An unknown device version (0),
                // or one at or above the server's, gets the no-update toast. With device 66050 and
                // server 66051, the upgrade screen opens with ver_server.
                if (version_data != null) {
                    if (version == 0 || version >= ver_server) {
                        Message message = handler.obtainMessage();
                        message.what = 116;
                        message.obj = getResources()
                                .getString(R.string.txtCameraNoUpdate);
                        handler.sendMessage(message);
                    } else {
                        intent.putExtra("ver_server", ver_server);
                        intent.setClass(CameraMainSettingsActivity.this,
                                FirmwareUpgradeActivity_Setting.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        startActivityForResult(intent, 153);
                        MyUtils.animationRunIn(this);
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 116;
                    message.obj = getResources().getString(R.string.txtServerError);
                    handler.sendMessage(message);
                }
                break;
            case R.id.cameraSettingLin: // 摄像头设置
                intent.setClass(CameraMainSettingsActivity.this,
                        CameraSettingActivity.class);
                bundle.putString("dev_uid", devUID);
                bundle.putString("dev_uuid", devUUID);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 108);
                MyUtils.animationRunIn(this);
                break;
            case R.id.timeSynchronizationRel:// 同步时间
                // Finds the row whose first field appears inside timeZoneName, the name taken from
                // the block. The last matching row wins, and with no match mPostition keeps its
                // old value.
                if (timeZoneList != null) {
                    for (int i = 0; i < timeZoneList.length; i++) {
                        try {
                            String temp = new String(mCamera.getTimeZoneString(), 0,
                                    mCamera.getTimeZoneString().length, "utf-8");
                            String[] temp_time = timeZoneList[i].split(",");
                            if (timeZoneName != null
                                    && timeZoneName.indexOf(temp_time[0]) != -1) {
                                mPostition = i;
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
                timeSynchronization();
                break;
            case R.id.alertSwitch: // 警报开关
                // isAlertTemp uses the device's sense, 0 for on and 1 for off, so quit can compare
                // it directly with alertsState.
                if (!isAlertOpen) {
                    isAlertTemp = 0;
                    alertSwitch.setImageDrawable(getResources().getDrawable(
                            R.drawable.tooglebutton_on));
                    alertSettingsLin.setVisibility(View.VISIBLE);
                    alertScheduleLin.setVisibility(View.VISIBLE);
                    alertSettingLine.setVisibility(View.VISIBLE);
                    alertScheduleLine.setVisibility(View.VISIBLE);
                } else {
                    isAlertTemp = 1;
                    alertSwitch.setImageDrawable(getResources().getDrawable(
                            R.drawable.tooglebutton_off));
                    alertSettingsLin.setVisibility(View.GONE);
                    alertScheduleLin.setVisibility(View.GONE);
                    alertSettingLine.setVisibility(View.GONE);
                    alertScheduleLine.setVisibility(View.GONE);
                }
                isAlertOpen = isAlertOpen ? false : true;
                break;
            case R.id.alertSettingsLin: // 警报设置
                // recordType is the device value, passed so the alarm screen starts from it.
                bundle.putInt("recordType", recordType);
                bundle.putString("dev_uid", devUID);
                bundle.putString("dev_uuid", devUUID);
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                intent.setClass(CameraMainSettingsActivity.this,
                        AlertSettingActivity.class);
                startActivityForResult(intent, 113);
                MyUtils.animationRunIn(this);
                break;
            case R.id.alertScheduleLin: // 警报时间表
                bundle.putString("dev_uid", devUID);
                bundle.putString("dev_uuid", devUUID);
                intent.putExtras(bundle);
                intent.setClass(CameraMainSettingsActivity.this,
                        AddEntryActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivityForResult(intent, 111);
                MyUtils.animationRunIn(this);
                break;
            case R.id.cameraDetailsLin: // 摄像头详情
                intent.setClass(CameraMainSettingsActivity.this,
                        CameraDetailsActivity.class);
                startActivityForResult(intent, 112);
                MyUtils.animationRunIn(this);
                break;
            case R.id.dropboxStorageSetRel:// dropbox存储设置
                intent.setClass(this, DropBoxSettingActivity.class);
                startActivityForResult(intent, 120);
                MyUtils.animationRunIn(this);
                break;
            case R.id.dropBoxValidate:// 点击获取dropbox授权
                DropBoxUploadValidate();
                break;
            case R.id.FTPUpLoadSetRel:// FTP上传
                intent.setClass(this, FTPUploadSettingActivity.class);
                startActivityForResult(intent, 182);
                MyUtils.animationRunIn(this);
                break;
            case R.id.recordSettingsRel: // 录像设置
                // Recording needs a card of at least 1800. Smaller positive sizes get the
                // unsupported-card toast, and 0 or less gets the no-card toast.
                if (totalFlash <= 0) {
                    Message message = handler.obtainMessage();
                    message.what = 124;
                    handler.sendMessage(message);
                } else if (totalFlash < 1800) {
                    Message message = handler.obtainMessage();
                    message.what = 185;
                    handler.sendMessage(message);
                } else {
                    intent.setClass(CameraMainSettingsActivity.this,
                            RecordingSettingActivity.class);
                    startActivityForResult(intent, 123);
                    MyUtils.animationRunIn(this);
                }
                break;
            case R.id.formatSDCardLin: // 格式化
                // Formatting needs the same card checks and also recordType 0 on the device;
                // otherwise message 169 asks the user to turn recording off first.
                if (totalFlash <= 0) {
                    Message message = handler.obtainMessage();
                    message.what = 124;
                    handler.sendMessage(message);
                } else if (totalFlash < 1800) {
                    Message message = handler.obtainMessage();
                    message.what = 185;
                    handler.sendMessage(message);
                } else if (recordType != 0) {
                    Message message = handler.obtainMessage();
                    message.what = 169;
                    handler.sendMessage(message);
                } else {
                    // Reset so the next 897 reply is treated as the answer to this request.
                    isFormatTFCard = false;
                    showProgressDialog_FromatSDCard();
                }
                break;
            case R.id.notificationRel: // 通知
                intent.setClass(CameraMainSettingsActivity.this,
                        NotificationSettingActivity.class);
                intent.putExtra("PlatformId", mCamera.getPlatformId());
                startActivityForResult(intent, 122);
                MyUtils.animationRunIn(this);
                break;
            case R.id.LEDSwitch:// Led开关
                // led_off_temp uses the device's sense, 0 for on. quit writes it to byte 56 only
                // if it differs from led_off.
                if (!isCameraOpen) {
                    led_off_temp = 0;
                    LEDSwitch.setImageDrawable(getResources().getDrawable(
                            R.drawable.tooglebutton_on));
                } else {
                    led_off_temp = 1;
                    LEDSwitch.setImageDrawable(getResources().getDrawable(
                            R.drawable.tooglebutton_off));
                }
                isCameraOpen = isCameraOpen ? false : true;
                break;
            default:
                break;
        }
    }

    /**
     * 显示对话框
     */
    private void showProgressDialog_FromatSDCard() {
        // On OK, message 162 shows the loading dialog and arms the 30 s formatRunnable before
        // command 896 goes out. The 897 reply removes that timer.
        formatDialog = new ProgressDialog(CameraMainSettingsActivity.this);
        formatDialog.show();
        formatDialog.setContentView(R.layout.dialog_cancle_and_confirm);
        formatDialog.setCancelable(false);
        formatDialog.setCanceledOnTouchOutside(false);
        TextView dialog_message = (TextView) formatDialog
                .findViewById(R.id.dialog_message);
        dialog_message.setText(getResources().getString(
                R.string.txtFormatTFCard));
        TextView dialog_tips = (TextView) formatDialog.findViewById(R.id.tips);
        dialog_tips.setVisibility(View.GONE);
        Button cancle = (Button) formatDialog.findViewById(R.id.cancel);
        cancle.setText(getResources().getString(R.string.txtCancle));
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (formatDialog != null)
                    formatDialog.dismiss();
            }
        });
        Button ok = (Button) formatDialog.findViewById(R.id.ok);
        ok.setText(getResources().getString(R.string.txtOK));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (formatDialog != null)
                    formatDialog.dismiss();
                if (mCamera != null) {
                    Message message = handler.obtainMessage();
                    message.what = 162;
                    handler.sendMessage(message);
                    mCamera.sendIOCtrl(
                            0,
                            896,
                            AVIOCTRLDEFs.SMsgAVIoctrlFormatExtStorageReq.parseContent(0));
                }
            }
        });
    }

    private void initTimeZone() {
        getTimeZoneCSV();
    }

    /**
     * Makes two passes over the assets file: getConut sizes the array, then getCSVdata fills it.
     * nCount chains counts across files, with nCount[0] at 0. For one file holding a header and
     * 400 rows whose third field isn't "--", nCount[1] is 401 and the array gets 400 slots after
     * the header is dropped.
     */
    private void getTimeZoneCSV() {
        // 获取默认时区
        TimeZone tm = TimeZone.getDefault();
        String sdt = tm.getDisplayName(false, TimeZone.SHORT);// 中国标准时间
        String sNet = tm.getID();// Asia/Shanghai
        String[] fileName = new String[]{
                "timeZone.csv"
        };

        int[] nCount = new int[1 + fileName.length];
        for (int i = 1; i <= fileName.length; i++) {
            nCount[i] = getConut(fileName[i - 1], nCount[i - 1]);
        }
        timeZoneList = new String[nCount[nCount.length - 1] - 1];
        for (int i = 0; i < fileName.length; i++) {

            getCSVdata(fileName[i]);
        }
    }

    /**
     * Reads the file as GBK and skips the first line as a header. Each later line is stored as its
     * fields 0 to 10 rejoined with commas, so every row needs at least 11 fields; the slot index
     * is the line number minus one.
     */
    private void getCSVdata(String sFileName) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = getResources().getAssets().open(sFileName);
            reader = new BufferedReader(new InputStreamReader(is, "GBK"));

            String line = "";
            int num = 0;
            int index = 0;
            try {
                while ((line = reader.readLine()) != null) {
                    String[] RowData = line.split(",");

                    if (num > 0) {
                        timeZoneList[index] = RowData[0] + "," + RowData[1] + ","
                                + RowData[2] + "," + RowData[3] + "," + RowData[4] + ","
                                + RowData[5] + "," + RowData[6] + "," + RowData[7] + ","
                                + RowData[8] + "," + RowData[9] + "," + RowData[10];
                        index++;
                    }
                    num++;
                }
            } catch (IOException e) {
            } finally {
                try {
                    is.close();
                    reader.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            is = null;
            reader = null;
        }
    }

    /**
     * Adds one to count for each line whose third field isn't "--", the header included. It
     * returns the running total so counts for several files can be chained.
     */
    private int getConut(String sFileName, int count) {
        InputStream is = null;
        BufferedReader reader = null;
        try {
            is = getResources().getAssets().open(sFileName);
            reader = new BufferedReader(new InputStreamReader(is));
            String line = "";
            try {
                while ((line = reader.readLine()) != null) {
                    String[] RowData = line.split(",");
                    if (!RowData[2].equals("--")) {
                        count++;
                    }
                }
            } catch (IOException e) {
            } finally {
                try {
                    is.close();
                    reader.close();
                } catch (IOException e) {
                }
            }
        } catch (IOException e1) {
            e1.printStackTrace();
            is = null;
            reader = null;
        }
        return count;
    }

    /**
     * The flag lets onResume fetch the token after the authentication screen returns.
     */
    private void DropBoxUploadValidate() {
        isFromDropboxValidate = true;
        Auth.startOAuth2Authentication(CameraMainSettingsActivity.this, APP_KEY);
    }

    /**
     * Empties the whole "prefs" file, removing every stored token along with any other keys.
     */
    private void clearKeys() {
        SharedPreferences prefs = getSharedPreferences(ACCOUNT_PREFS_NAME, 0);
        Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    /**
     * Time-sync timeout: posted 10 s after the request, it shows the timeout toast through message
     * -45 unless the 1926 reply removes it first.
     */
    private Runnable runnable2 = new Runnable() {

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = -45;
            handler.sendMessage(message);
        }
    };

    /**
     * Needs a matched row. The first six characters of the row's sixth field give the offset, e.g.
     * "+08:00", used as zone GMT+08:00 to format the current time as yyyy-MM-dd HH:mm:ss. That
     * text is sent with command 1925; at 12:00 UTC it ends in 20:00:00.
     */
    private void timeSynchronization() {
        if (timeZoneList != null && mPostition != -1
                && timeZoneList.length > mPostition) {
            String text = getResources().getString(R.string.txtTimeSync);
            MyUtils.creatLoadingTextDialog(CameraMainSettingsActivity.this,
                    text);
            String timeZoneNum = timeZoneList[mPostition].split(",")[5]
                    .substring(0, 6).trim();
            DateFormat ff = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            TimeZone timeZone1 = TimeZone.getTimeZone("GMT" + timeZoneNum);
            ff.setTimeZone(timeZone1);
            String time1 = ff.format(new Date(System.currentTimeMillis()));
            if (mCamera != null) {
                isTimeSyncSucceed = true;
                mCamera.sendIOCtrl(0,
                        1925,
                        time1.getBytes());
            }
            handler.postDelayed(runnable2, 10000);
        } else {
            Message message = handler.obtainMessage();
            message.what = 160;
            handler.sendMessage(message);
        }
    }

    /**
     * Stores what each child screen returned as a pending value; nothing goes to the device until
     * quit. A cancel resets the notification, record and time zone values to -1 but leaves the
     * storage and FTP values as they were.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 120:
                if (resultCode == RESULT_OK) {
                    upload_type_temp = data.getExtras().getInt(
                            "upload_type_temp");
                }
                break;
            case 122:
                if (resultCode == RESULT_OK) {
                    notify_type_temp = data.getExtras()
                            .getInt("notify_type_temp");
                } else {
                    notify_type_temp = -1;
                }
                break;
            case 153:
                if (resultCode == RESULT_OK) {
                    // A finished upgrade leaves nothing to offer, so the row becomes unclickable.
                    firmwareUpdateRel.setClickable(false);
                    updateState.setText(getResources().getString(
                            R.string.txtNoUpdate));
                    updateState.setTextColor(getResources().getColor(
                            R.color.charactercolor));
                } else {
                    firmwareUpdateRel.setClickable(true);
                    updateState.setText(getResources().getString(
                            R.string.txtCanUpdate));
                    updateState.setTextColor(getResources().getColor(
                            R.color.light_blue));
                }
                break;
            case 123: // 录像设置
                if (resultCode == RESULT_OK) {
                    recordType_temp = data.getExtras().getInt("recordType_temp");
                } else {
                    recordType_temp = -1;
                }
                break;
            case 108: // 摄像头设置
                if (resultCode == RESULT_OK && data != null) {
                    Bundle videoBundle = data.getExtras();
                    videoFlip = videoBundle.getInt("videoFlip");
                    isNightVersionOpen = videoBundle.getInt("isNightVersionOpen");
                    nightVersionIndex = videoBundle.getInt("nightVersionIndex");
                    videoQualityIndex = videoBundle.getInt("videoQualityIndex");
                    isMicrophoneOpen = videoBundle.getInt("isMicrophoneOpen");
                    volumeIndex = videoBundle.getInt("volumeIndex");
                    // When no mode was picked, a switch whose on/off sense matches the device
                    // keeps the device's own value, so quit sees no change. With nightVision 2 and
                    // a reported value of 1, the result is 2 and nothing is written; a reported 0
                    // is written.
                    if (nightVersionIndex != -1) // the mode picked from the list
                        isNightVersionOpen = nightVersionIndex;
                    else if ((isNightVersionOpen > 0) == (nightVision > 0)) // switch left as it was
                        isNightVersionOpen = nightVision;
                }
                break;
            case 112:
                if (resultCode == RESULT_OK) {
                    Bundle bundle5 = data.getExtras();
                    description = bundle5.getString("description");
                    timeZoneID = bundle5.getInt("timeZoneID");
                } else {
                    timeZoneID = -1;
                }
                break;
            case 182: // FTP上传
                if (resultCode == RESULT_OK) {
                    ftp_upload_temp = data.getExtras().getInt("ftp_upload_temp");
                }
                break;
            case 113://报警设置
                // Rebuilds alertsSet from the check marks in the alarm list, one flag per
                // Alarm_Value entry. It also takes the record type the alarm screen saved,
                // defaulting to the device's value.
                String[] value = getResources().getStringArray(R.array.Alarm_Value);
                alertsSet = new byte[value.length];
                recordType_temp = settings.getInt("recordType", recordType);
                if (FragmentMainActivity.list != null) {
                    for (int i = 0; i < FragmentMainActivity.list.size(); i++) {
                        if (FragmentMainActivity.list.get(i).isCheck())
                            alertsSet[i] = 1;
                        else {
                            alertsSet[i] = 0;
                        }
                    }
                }
                break;
            case 2386:
                showToast(getString(R.string.dropbox_authorization_success));
                break;
            default:
                break;
        }
    }

    /**
     * Saves the description, then, when isPressOK is set, patches setData field by field and sends
     * it with command 2115. Every edit follows the same rule: it is written only when a pending
     * value exists (not -1) and differs from the device's, so untouched bytes go back unchanged.
     * OK is only enabled once setData exists.
     */
    private void quit(boolean isPressOK) {
        SharedPreferences settings_description = getSharedPreferences(devUID,
                Context.MODE_PRIVATE);
        Editor editor = settings_description.edit();
        if (description != null) // null unless the details screen returned one
            editor.putString("description", description);
        editor.commit();
        if (isPressOK) {
            if (setData != null) {
                // A changed notification mode also updates the local device record in the
                // database, keeping the stored EventNotification in step with byte 65.
                if (notify_type_temp != -1 && notify_type_temp != notify_mode) {
                    setData[65] = (byte) notify_type_temp;
                    mDevice.EventNotification = notify_type_temp;
                    DatabaseManager manage = new DatabaseManager(this);
                    manage.updateDeviceInfoByDBID(mDevice.DBID, mDevice.UID,
                            mDevice.NickName, "", "", "admin", mDevice.View_Password,
                            mDevice.EventNotification, mDevice.ChannelIndex);
                }
                if (isAlertTemp != -1 && isAlertTemp != alertsState) {
                    setData[60] = (byte) isAlertTemp;
                }
                // Only a change between off and on is written: off sends 0 and on sends 50. With
                // the device at 30 and motion still checked, nothing is written; with the device
                // at 0 and motion checked, byte 61 becomes 50.
                int md = 0;
                if (alertsSet != null && (alertsSet[0] == 0 && sensitivity_md > 0 || alertsSet[0] > 0 && sensitivity_md == 0)) {
                    if (alertsSet[0] == 0) {
                        md = 0;
                    }
                    if (alertsSet[0] > 0) {
                        md = 50;
                    }
                    setData[61] = (byte) md;
                }
                // Same rule for byte 62, with 25 used when switching on.
                int vol = 0;
                if (alertsSet != null && (alertsSet[1] == 0 && vol_alarm_sensitivity > 0 || alertsSet[1] > 0 && vol_alarm_sensitivity == 0)) {
                    if (alertsSet[1] == 0) {
                        vol = 0;
                    }
                    if (alertsSet[1] > 0) {
                        vol = 25;
                    }
                    setData[62] = (byte) vol;
                }
                if (isNightVersionOpen != -1 && isNightVersionOpen != nightVision) {
                    setData[58] = (byte) isNightVersionOpen;
                }
                if (isMicrophoneOpen != -1 && isMicrophoneOpen != mic_enable) {
                    setData[66] = (byte) isMicrophoneOpen;
                }
                if (volumeIndex != -1 && volume != volumeIndex) {
                    setData[59] = (byte) volumeIndex;
                }

                if (led_off_temp != -1 && led_off_temp != led_off) {
                    setData[56] = (byte) led_off_temp;
                }
                if (upload_type_temp != -1 && upload_type_temp != upload_type) {
                    setData[46] = (byte) upload_type_temp;
                }
                if (ftp_upload_temp != -1 && ftp_upload_temp != ftp_upload) {
                    setData[13] = (byte) ftp_upload_temp;
                }
                if (videoQualityIndex != -1 && videoQualityIndex != quality) {
                    setData[48] = (byte) videoQualityIndex;
                }
                if (recordType_temp != -1 && recordType_temp != recordType) {
                    setData[45] = (byte) recordType_temp;
                }
                if (videoFlip != -1 && flipMirror != videoFlip) {
                    setData[50] = (byte) videoFlip;
                }
                // The time zone is written only when the details screen picked one. Old firmware
                // gets the first four bytes of the zone's name at offset 8.
                if (timeZoneID != -1) {
                    if (isOldVersion) {
                        if (timeZoneList != null && timeZoneList.length > timeZoneID) {
                            String[] temp = timeZoneList[timeZoneID].split(",");
                            timeZoneName = temp[0];
                            getTimeZonetDate(temp[5].substring(0, 6));
                            byte[] timeZone_byte = timeZoneName.getBytes();
                            System.arraycopy(timeZone_byte, 0, setData, 8, 4);
                        }
                    } else {
                        // Newer firmware gets the row index masked to 12 bits at offset 8. Byte 42
                        // gets the offset in minutes divided by ten: +05:30 gives 330 and then 33,
                        // and -03:30 gives -210 and then -21.
                        byte[] tz = MyUtils.intToByteArray2(timeZoneID & 0x00FFF);
                        String[] temp = timeZoneList[timeZoneID].split(",");
                        getTimeZonetDate(temp[5].substring(0, 6));
                        System.arraycopy(tz, 0, setData, 8, 4);
                        setData[42] = (byte) (mtotalMinute / 10);
                        // 夏令时
                        String startRule = temp[7];
                        // Daylight-saving start: field 7, in the form "a;b;c", becomes bytes 0, 0,
                        // c, a, b, so "3;2;0" gives 0,0,0,3,2. Field 8 is a time whose first
                        // character is dropped; it fills bytes 5 to 7 with hour, minute and
                        // second. Empty fields give zeros.
                        byte[] startTimeByte = new byte[8];
                        if (startRule == null || startRule.equals("")) {
                            startTimeByte[0] = 0;
                            startTimeByte[1] = 0;
                            startTimeByte[2] = 0;
                            startTimeByte[3] = 0;
                            startTimeByte[4] = 0;
                        } else {
                            String[] startDataRule = temp[7].split(";");
                            startTimeByte[0] = 0;
                            startTimeByte[1] = 0;
                            startTimeByte[2] = (byte) Integer.valueOf(startDataRule[2])
                                    .intValue();
                            startTimeByte[3] = (byte) Integer.valueOf(startDataRule[0])
                                    .intValue();
                            startTimeByte[4] = (byte) Integer.valueOf(startDataRule[1])
                                    .intValue();
                        }

                        String startTime = temp[8];

                        if (startTime == null || startTime.equals("")) {
                            startTimeByte[5] = 0;
                            startTimeByte[6] = 0;
                            startTimeByte[7] = 0;
                        } else {
                            String[] time = temp[8].split(":");
                            startTimeByte[5] = (byte) Integer.valueOf(
                                    time[0].substring(1)).intValue();
                            startTimeByte[6] = (byte) Integer.valueOf(
                                    time[1]).intValue();
                            startTimeByte[7] = (byte) Integer.valueOf(
                                    time[2]).intValue();
                        }
                        // Written at offset 140 only when the block is long enough to hold it.
                        if (setData.length >= 140 + 8) {
                            System.arraycopy(startTimeByte, 0, setData, 140, 8);
                        }

                        String endRule = temp[9];
                        // The end rule in fields 9 and 10 is encoded the same way and placed at
                        // offset 148.
                        byte[] endTimeByte = new byte[8];
                        if (endRule == null || endRule.equals("")) {
                            endTimeByte[0] = 0;
                            endTimeByte[1] = 0;
                            endTimeByte[2] = 0;
                            endTimeByte[3] = 0;
                            endTimeByte[4] = 0;
                        } else {
                            String[] endDataRule = temp[9].split(";");
                            endTimeByte[0] = 0;
                            endTimeByte[1] = 0;
                            endTimeByte[2] = (byte) Integer.valueOf(endDataRule[2])
                                    .intValue();
                            endTimeByte[3] = (byte) Integer.valueOf(endDataRule[0])
                                    .intValue();
                            endTimeByte[4] = (byte) Integer.valueOf(endDataRule[1])
                                    .intValue();
                        }
                        String endTime = temp[10];
                        if (endTime == null || endTime.equals("")) {
                            endTimeByte[5] = 0;
                            endTimeByte[6] = 0;
                            endTimeByte[7] = 0;
                        } else {
                            String[] time = temp[10].split(":");
                            endTimeByte[5] = (byte) Integer.valueOf(
                                    time[0].substring(1)).intValue();
                            endTimeByte[6] = (byte) Integer.valueOf(
                                    time[1]).intValue();
                            endTimeByte[7] = (byte) Integer.valueOf(
                                    time[2]).intValue();
                        }
                        if (setData.length >= 148 + 8) {
                            System.arraycopy(endTimeByte, 0, setData, 148, 8);
                        }
                    }
                }
                // Rebuilds the 28-byte weekly schedule from what the 2114 case saved. Every day
                // flagged "1" in weekText gets the same four bytes (off hour, off minute, on hour,
                // on minute), and other days stay zero. With "0,1,0,0,0,0,0" and 8:00/18:00, bytes
                // 71 to 74 become 8, 0, 18, 0.
                SharedPreferences settings = getSharedPreferences(devUID, Context.MODE_PRIVATE);
                int TurnOffHour = settings.getInt("TurnOffHour", 0);
                int TurnOffMin = settings.getInt("TurnOffMin", 0);
                int TurnOnHour = settings.getInt("TurnOnHour", 23);
                int TurnOnMin = settings.getInt("TurnOnMin", 59);
                String text = settings.getString("weekText", "");

                byte[] timeByte = new byte[2 * 2];
                timeByte[0] = (byte) TurnOffHour;
                timeByte[1] = (byte) TurnOffMin;
                timeByte[2] = (byte) TurnOnHour;
                timeByte[3] = (byte) TurnOnMin;
                byte[] allTimeByte = new byte[2 * 2 * 7];
                // weekText must hold seven comma-separated entries; the defaults above are 0:00
                // off and 23:59 on.
                String[] wDay = text.split(",");
                if (wDay[0].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 0, 2 * 2);
                }
                if (wDay[1].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 1 * 2 * 2, 2 * 2);
                }
                if (wDay[2].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 2 * 2 * 2, 2 * 2);
                }
                if (wDay[3].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 3 * 2 * 2, 2 * 2);
                }
                if (wDay[4].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 4 * 2 * 2, 2 * 2);
                }
                if (wDay[5].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 5 * 2 * 2, 2 * 2);
                }
                if (wDay[6].equals("1")) {
                    System.arraycopy(timeByte, 0, allTimeByte, 6 * 2 * 2, 2 * 2);
                }
                // Overwrites the whole schedule at offset 67, the same slice the 2114 case read
                // into alarm_information_byte.
                System.arraycopy(allTimeByte, 0, setData, 67, allTimeByte.length);
            }
            MyUtils.creatLoadingDialog(CameraMainSettingsActivity.this);
            mCamera.sendIOCtrl(0,
                    2115,
                    setData);
            // Removing the task first keeps only one timeout pending if OK is pressed twice. The
            // 10 s setRunnable reports failure unless the 2116 reply removes it.
            handler.removeCallbacks(setRunnable);
            handler.postDelayed(setRunnable, 10000);
        }
    }

    /**
     * Builds a string from the bytes up to the first zero, one char per byte, so {65, 66, 0, 67}
     * gives "AB".
     */
    private static String getString(byte[] data) {
        StringBuilder sBuilder = new StringBuilder();
        for (int i = 0; i < data.length; ++i) {
            if (data[i] != 0) {

                sBuilder.append((char) data[i]);
            } else
                break;
        }
        return sBuilder.toString();
    }

    /**
     * Parses an offset such as "+05:30" or "-03:30" into mtotalMinute: hours times 60 plus
     * minutes, negated for a minus sign, giving 330 and -210.
     */
    private void getTimeZonetDate(String string) {
        String nTime = string;
        int nHour = 0, nMinute = 0;

        if (nTime.indexOf("+") != -1) {
            int nStart = nTime.indexOf("+") + 1;
            int nEnd = nTime.indexOf(":");
            nHour = Integer.parseInt(nTime.substring(nStart, nEnd));
            nMinute = Integer.parseInt(nTime.substring(nEnd + 1));
            mtotalMinute = nHour * 60 + nMinute;
        } else {
            int nStart = nTime.indexOf("-") + 1;
            int nEnd = nTime.indexOf(":");
            nHour = Integer.parseInt(nTime.substring(nStart, nEnd));
            nMinute = Integer.parseInt(nTime.substring(nEnd + 1));
            mtotalMinute = nHour * (-60) - nMinute;
        }
    }

    /**
     * Fetches the latest firmware version from the server and posts 114 when it is newer than the
     * device's, 115 otherwise. It is started only after the 2114 case has set version.
     */
    class MyThread extends Thread {
        private UpdateServiceVersion updateServiceVersion = new UpdateServiceVersion(
                CameraMainSettingsActivity.this);

        public MyThread() {
        }

        @Override
        public void run() {
            try {
                // Platform 108 cameras use their own version URL.
                if (mCamera != null && mCamera.getPlatformId() == 108) {
                    version_data = updateServiceVersion
                            .readParse(Urls.IPCAMUPDATAUrl_IH009);
                } else {
                    version_data = updateServiceVersion
                            .readParse(Urls.IPCAMUPDATAUrl);
                }
                byte[] versionFromServer = new byte[8];
                System.arraycopy(version_data, 0, versionFromServer, 0, 8);
                IPCamVersion = new String(versionFromServer);
                // Expects "major.minor.patch". Any failure here (the read, short data, the parse)
                // is caught and leaves ver_server at its previous value.
                String[] decData = IPCamVersion.split("\\.");
                int major_param = Integer.parseInt("10000", 16);
                int minor_param = Integer.parseInt("100", 16);
                ver_server = (Integer.parseInt(decData[0]) * major_param)
                        + (Integer.parseInt(decData[1]) * minor_param)
                        + (Integer.parseInt(decData[2]));
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (version_data != null) {
                // An unknown device version (0) and a missing server response both end as "no
                // update". Both outcomes make the update row clickable.
                if (version != 0) {
                    if (ver_server <= version) {
                        Message message = handler.obtainMessage();
                        message.what = 115;
                        handler.sendMessage(message);
                    } else {
                        Message message = handler.obtainMessage();
                        message.what = 114;
                        handler.sendMessage(message);
                    }
                } else {
                    Message message = handler.obtainMessage();
                    message.what = 115;
                    handler.sendMessage(message);
                }
            } else {
                Message message = handler.obtainMessage();
                message.what = 115;
                handler.sendMessage(message);
            }
        }
    }

    private void UpdateTips(String obj) {
        Toast.makeText(CameraMainSettingsActivity.this, obj,
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown on message 117. OK sends command 1921 with the update server's address as bytes and
     * posts the start-update toast.
     */
    public void showProgressDialog() {
        updataDialog = new ProgressDialog(CameraMainSettingsActivity.this);
        updataDialog.show();
        updataDialog.setContentView(R.layout.dialog_cancle_and_confirm);
        updataDialog.setCancelable(false);
        updataDialog.setCanceledOnTouchOutside(false);
        TextView dialog_message = (TextView) updataDialog
                .findViewById(R.id.dialog_message);
        dialog_message
                .setText(getResources().getString(R.string.txtDialogMessage));
        Button cancle = (Button) updataDialog.findViewById(R.id.cancel);
        cancle.setText(getResources().getString(R.string.txtCancle));
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                updataDialog.dismiss();
            }
        });
        Button ok = (Button) updataDialog.findViewById(R.id.ok);
        ok.setText(getResources().getString(R.string.txtOK));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                updataDialog.dismiss();
                if (mCamera != null) {
                    MyUtils.creatLoadingDialog(CameraMainSettingsActivity.this);
                    mCamera.sendIOCtrl(
                            0,
                            1921,
                            Urls.IP_SERVER.getBytes());
                    Message message = handler.obtainMessage();
                    message.what = 151;
                    message.obj = getResources().getString(R.string.txtCameraStartUpdate);
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Per-day scheduled flags, Sunday first; weekChange sets them and joins them into text.
     */
    private byte dayToWeek[] = new byte[7];

    /**
     * A day counts as scheduled when any of its four bytes is above zero, so an all-zero entry
     * means no schedule. Each scheduled day sets its flag and label and copies its times, so the
     * last scheduled day decides the shared times. With Sunday and Saturday scheduled, text
     * becomes "1,0,0,0,0,0,1".
     */
    private void weekChange(byte[] alarm_sun, byte[] alarm_mon, byte[] alarm_tue, byte[] alarm_wed,
            byte[] alarm_thu, byte[] alarm_fri, byte[] alarm_sat) {
        list.clear();
        String textSun = "";
        String textMon = "";
        String textTue = "";
        String textWed = "";
        String textThu = "";
        String textFri = "";
        String textSat = "";
        for (int i = 0; i < alarm_sun.length; i++) {
            if (alarm_sun[i] > 0) {
                isSelectedSun = 1;
                dayToWeek[0] = 1;
                textSun = getResources().getString(R.string.textSun);
                offHour = alarm_sun[0];
                offMinute = alarm_sun[1];
                onHour = alarm_sun[2];
                onMinute = alarm_sun[3];
                break;
            }
        }
        for (int i = 0; i < alarm_mon.length; i++) {
            if (alarm_mon[i] > 0) {
                isSelectedMon = 1;
                dayToWeek[1] = 1;
                textMon = getResources().getString(R.string.textMon);
                offHour = alarm_mon[0];
                offMinute = alarm_mon[1];
                onHour = alarm_mon[2];
                onMinute = alarm_mon[3];
                break;
            }
        }
        for (int i = 0; i < alarm_tue.length; i++) {
            if (alarm_tue[i] > 0) {
                isSelectedTue = 1;
                dayToWeek[2] = 1;
                textTue = getResources().getString(R.string.textTue);
                offHour = alarm_tue[0];
                offMinute = alarm_tue[1];
                onHour = alarm_tue[2];
                onMinute = alarm_tue[3];
                break;
            }
        }
        for (int i = 0; i < alarm_wed.length; i++) {
            if (alarm_wed[i] > 0) {
                isSelectedWed = 1;
                dayToWeek[3] = 1;
                textWed = getResources().getString(R.string.textWed);
                offHour = alarm_wed[0];
                offMinute = alarm_wed[1];
                onHour = alarm_wed[2];
                onMinute = alarm_wed[3];
                break;
            }
        }
        for (int i = 0; i < alarm_thu.length; i++) {
            if (alarm_thu[i] > 0) {
                isSelectedThu = 1;
                dayToWeek[4] = 1;
                textThu = getResources().getString(R.string.textThu);
                offHour = alarm_thu[0];
                offMinute = alarm_thu[1];
                onHour = alarm_thu[2];
                onMinute = alarm_thu[3];
                break;
            }
        }
        for (int i = 0; i < alarm_fri.length; i++) {
            if (alarm_fri[i] > 0) {
                isSelectedFri = 1;
                dayToWeek[5] = 1;
                textFri = getResources().getString(R.string.textFri);
                offHour = alarm_fri[0];
                offMinute = alarm_fri[1];
                onHour = alarm_fri[2];
                onMinute = alarm_fri[3];
                break;
            }
        }
        for (int i = 0; i < alarm_sat.length; i++) {
            if (alarm_sat[i] > 0) {
                isSelectedSat = 1;
                dayToWeek[6] = 1;
                textSat = getResources().getString(R.string.textSat);
                offHour = alarm_sat[0];
                offMinute = alarm_sat[1];
                onHour = alarm_sat[2];
                onMinute = alarm_sat[3];
                break;
            }
        }
        nameText = textSun + textMon + textTue + textWed + textThu + textFri
                + textSat;
        for (int i = 0; i < dayToWeek.length; i++) {
            if (i == dayToWeek.length - 1) {
                text = text + dayToWeek[i];
            } else {
                text = text + dayToWeek[i] + ",";
            }
        }
    }

    @Override
    public void receiveFrameData(Camera camera, int sessionChannel, Bitmap bmp) {
    }

    @Override
    public void receiveFrameInfo(Camera camera, int sessionChannel, long bitRate, int frameRate, int onlineNm,
            int frameCount, int incompleteFrameCount) {
    }

    /**
     * Forwards the session result code to the handler as the message type, together with the
     * camera's UUID. Codes without a matching case fall through to default.
     */
    @Override
    public void receiveSessionInfo(Camera camera, int resultCode) {
        Bundle bundle = new Bundle();
        bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
        Message msg = handler.obtainMessage();
        msg.what = resultCode;
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    @Override
    public void receiveChannelInfo(Camera camera, int sessionChannel, int resultCode) {
    }

    /**
     * Called by the camera library off the UI thread. The reply is wrapped in a Message whose type
     * is the command code, so the handler, created on the main thread, does all the UI work.
     */
    @Override
    public void receiveIOCtrlData(Camera camera, int sessionChannel, int avIOCtrlMsgType, byte[] data) {
        Log.i("CameraMainSettingsActivity", "命令回调类型：" + avIOCtrlMsgType);
        if (mCamera != null) {
            Bundle bundle = new Bundle();
            bundle.putInt("sessionChannel", sessionChannel);
            bundle.putByteArray("data", data);
            Message msg = new Message();
            msg.what = avIOCtrlMsgType;
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }

    /**
     * OK sends command 1927 with 4 zero bytes, shows a restarting dialog and starts a fresh
     * ReConnectDeviceThread, replacing any one already running.
     */
    public void showProgressDialog_restart() {
        restartDialog = new ProgressDialog(CameraMainSettingsActivity.this);
        restartDialog.show();
        restartDialog.setContentView(R.layout.dialog_cancle_and_confirm);
        restartDialog.setCancelable(false);
        restartDialog.setCanceledOnTouchOutside(false);
        TextView dialog_message = (TextView) restartDialog.findViewById(R.id.dialog_message);
        dialog_message.setText(getResources()
                .getString(R.string.txtRestartCamera));
        TextView dialog_tips = (TextView) restartDialog.findViewById(R.id.tips);
        dialog_tips.setVisibility(View.GONE);
        Button cancle = (Button) restartDialog.findViewById(R.id.cancel);
        cancle.setText(getResources().getString(R.string.txtCancle));
        cancle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (restartDialog != null) {
                    restartDialog.dismiss();
                }
            }
        });
        Button ok = (Button) restartDialog.findViewById(R.id.ok);
        ok.setText(getResources().getString(R.string.txtOK));
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isRestartCamera = true;
                if (restartDialog != null) {
                    restartDialog.dismiss();
                }
                byte[] restartParam = new byte[4];
                if (mCamera != null) {
                    mCamera.sendIOCtrl(
                            0,
                            1927,
                            restartParam);
                }
                String text = getResources().getString(
                        R.string.txtRestarting);
                MyUtils.creatLoadingTextDialog(
                        CameraMainSettingsActivity.this,
                        text);
                if (connectDeviceThread != null) {
                    connectDeviceThread.interrupt();
                    connectDeviceThread = null;
                }
                connectDeviceThread = new ReConnectDeviceThread(devUID);
                connectDeviceThread.start();
            }
        });
    }

    /**
     * Waits 25 s for the camera to go down and drops the connection. Then, every second, it
     * reconnects and starts channel 0. It posts 118 once the session and channel are connected and
     * the device record is online, or 119 when 80 s have passed since it began.
     */
    private class ReConnectDeviceThread extends Thread {
        private String camera_uid;
        private long start;

        public ReConnectDeviceThread(String camera_uid) {
            this.camera_uid = camera_uid;
        }

        @Override
        public void run() {
            start = System.currentTimeMillis();
            try {
                sleep(25000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            // The record is marked offline first, so success depends on other code setting Online
            // again after the reconnect.
            mDevice.Online = false;
            mCamera.stop(0);
            mCamera.disconnect();
            while (true) {
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (System.currentTimeMillis() - start > 80000) {
                    Message msg = handler.obtainMessage();
                    msg.what = 119;
                    handler.sendMessage(msg);
                    return;
                }
                Log.i("debug", "isSessionConnected:" + mCamera.isSessionConnected() + " isChannelConnected:" + mCamera.isChannelConnected(0) + "mDevice.Online:" + mDevice.Online);
                mCamera.connect(mDevice.UID);
                mCamera.start(0, Config.CAMERA_USERNAME, mCamera.getPassword());
                if (mCamera.isSessionConnected() && mCamera.isChannelConnected(0) && mDevice.Online == true) {
                    Message msg = handler.obtainMessage();
                    msg.what = 118;
                    handler.sendMessage(msg);
                    return;
                }
            }
        }
    }

    /**
     * Loading watchdog armed by initView. Setting isTimeout first means a 2114 reply that arrives
     * later is ignored; the 137 toast is queued before finish.
     */
    private Runnable settingInfoRunnable = new Runnable() {

        @Override
        public void run() {
            isTimeout = true;
            loading.setVisibility(View.GONE);
            Message message = handler.obtainMessage();
            message.what = 137;
            handler.sendMessage(message);
            setResult(RESULT_CANCELED);
            finish();
        }
    };
    /**
     * Posts the firmware-update timeout (152), which closes the loading dialog and shows a toast.
     */
    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = 152;
            handler.sendMessage(message);
        }
    };
    /**
     * Ensures the format-success toast shows only for the first successful format while this
     * screen lives.
     */
    private boolean firstRsponse = true;
    /**
     * Runs on the main thread and dispatches by message type. Command replies use the command
     * code; other types are internal codes posted by this class. Every message looks up the camera
     * with devUID in CameraList, and the 2114 case reads its password.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String requestDevice = bundle.getString("requestDevice");
            data = bundle.getByteArray("data");
            MyCamera camera = null;
            for (int i = 0; i < FragmentMainActivity.CameraList.size(); i++) {
                if (FragmentMainActivity.CameraList.get(i).getUID()
                        .equalsIgnoreCase(devUID)) {
                    camera = FragmentMainActivity.CameraList.get(i);
                    break;
                }
            }
            switch (msg.what) {
                case 114:
                    firmwareUpdateRel.setClickable(true);
                    updateState.setText(getResources().getString(
                            R.string.txtCanUpdate));
                    updateState.setTextColor(getResources().getColor(
                            R.color.light_blue));
                    break;
                case 115:
                    firmwareUpdateRel.setClickable(true);
                    updateState.setText(getResources().getString(
                            R.string.txtNoUpdate));
                    updateState.setTextColor(getResources().getColor(
                            R.color.charactercolor));
                    break;
                case 116:
                    UpdateTips((String) msg.obj);
                    break;
                case 117:
                    showProgressDialog();
                    break;
                // Outcome of ReConnectDeviceThread. Both cases drop the thread reference and close
                // the restarting dialog.
                case 118:
                    if (connectDeviceThread != null) {
                        connectDeviceThread.interrupt();
                        connectDeviceThread = null;
                    }
                    MyUtils.stopLoadingTextDialog();
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(R.string.btnCamRestartSuccessful),
                            Toast.LENGTH_LONG).show();
                    break;
                case 119:
                    if (connectDeviceThread != null) {
                        connectDeviceThread.interrupt();
                        connectDeviceThread = null;
                    }
                    MyUtils.stopLoadingTextDialog();
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(R.string.btnCamRestartFailed),
                            Toast.LENGTH_LONG).show();
                    break;
                case 124:
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(R.string.txtNoTFCardTips),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 152:
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(R.string.txtCameraUpdateTimeOut),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 137:
                    Toast.makeText(CameraMainSettingsActivity.this,
                            getResources().getString(R.string.txtGetInfoTimeOut),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 169:
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(
                                    R.string.tips_close_record_format_sdcard),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 180:
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(CameraMainSettingsActivity.this,
                            getResources().getString(R.string.txtSetFailed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 185:
                    Toast.makeText(CameraMainSettingsActivity.this,
                            getResources().getString(R.string.txtNotSupportTFCard),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 151:
                    UpdateTips((String) msg.obj);
                    break;
                case 160:
                    Toast.makeText(CameraMainSettingsActivity.this,
                            getResources().getString(R.string.btnTimeSyncFailed),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 161:
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(
                                    R.string.txtDropBoxUpLoadValidateSucceed),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Posted just before the format command, so the 30 s formatRunnable is armed
                // before any reply can remove it.
                case 162:
                    MyUtils.creatLoadingDialog(CameraMainSettingsActivity.this);
                    handler.postDelayed(formatRunnable, 30000);
                    break;
                case 191:
                    MyUtils.stopLoadingDialog();
                    Toast.makeText(CameraMainSettingsActivity.this,
                            getText(R.string.tips_format_sdcard_failed).toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case -45:
                    MyUtils.stopLoadingTextDialog();
                    Toast.makeText(
                            CameraMainSettingsActivity.this,
                            getResources().getString(R.string.txtTimeSynchronizationTimeOut),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Format reply: success means byte 4 of the payload is 0. The stored free space is
                // then set to the total, since a freshly formatted card is empty.
                case 897:
                    MyUtils.stopLoadingDialog();
                    if (formatRunnable != null) {
                        handler.removeCallbacks(formatRunnable);
                    }
                    if (!isFormatTFCard) {
                        boolean isSuccess = data != null && data.length > 4 && data[4] == 0;
                        if (isSuccess) {
                            if (firstRsponse) {
                                firstRsponse = false;
                                Toast.makeText(
                                        CameraMainSettingsActivity.this,
                                        getText(R.string.tips_format_sdcard_success)
                                                .toString(), Toast.LENGTH_SHORT).show();
                            }
                            SharedPreferences mSettings = getSharedPreferences(devUID,
                                    Context.MODE_PRIVATE);
                            Editor mEditor = mSettings.edit();
                            mEditor.putInt("totalFlash", totalFlash);
                            mEditor.putInt("freeFlash", totalFlash);
                            mEditor.commit();
                        } else {
                            Toast.makeText(CameraMainSettingsActivity.this,
                                    getText(R.string.tips_format_sdcard_failed)
                                            .toString(), Toast.LENGTH_SHORT).show();
                        }
                        isFormatTFCard = true;
                    }
                    break;
                // Reply to the time string: cancels the 10 s timeout and, one second later, shows
                // success if the request flag is still set.
                case 1926:
                    if (runnable2 != null) {
                        handler.removeCallbacks(runnable2);
                    }
                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (isTimeSyncSucceed) {
                                isTimeSyncSucceed = false;
                                MyUtils.stopLoadingDialog();
                                if (restartLoadingDialog != null) {
                                    restartLoadingDialog.dismiss();
                                }
                                MyUtils.stopLoadingTextDialog();
                                Toast.makeText(
                                        CameraMainSettingsActivity.this,
                                        getResources().getString(
                                                R.string.btnTimeSyncSucceed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    }, 1000);
                    break;
                case 1928:
                    Toast.makeText(CameraMainSettingsActivity.this,
                            getResources().getString(R.string.btnCamRestarting),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Settings block. It must reach offset 140 to cover the device-info slice at 96.
                // Anything shorter, or a reply that arrives after the watchdog fired, is ignored.
                case 2114:
                    if (data != null && data.length >= (0x18 << 2) + 44) {
                        if (!isTimeout) {
                            isTimeout = false;
                            handler.removeCallbacks(settingInfoRunnable);
                            MyUtils.stopLoadingDialog();
                            loading.setVisibility(View.GONE);
                            main.setVisibility(View.VISIBLE);
                            OK.setEnabled(true);
                            // The copy in setData is what quit patches and sends back.
                            setData = new byte[data.length];
                            System.arraycopy(data, 0, setData, 0, data.length);
                            System.arraycopy(data, 0, password_byte, 0, 8);
                            password = MyUtils.getString(password_byte);
                            byte[] timeZone_byte = new byte[4];
                            System.arraycopy(data, 8, timeZone_byte, 0, 4);
                            // Newer firmware marks the value through byte 11. Subtracting
                            // 0x01000000 and keeping 24 bits gives the row index, so 0x0100002A
                            // yields row 42 and that row's name.
                            tzID = MyUtils.bytes2int(timeZone_byte);
                            if (data[11] == 0) {
                                isOldVersion = true;
                            } else {
                                isOldVersion = false;
                                tzID = tzID - 0x01000000;
                                tzID = (tzID & 0xFFFFFF);
                                if (tzID >= 0 && timeZoneList.length > tzID) {
                                    String[] temp = timeZoneList[tzID].split(",");
                                    timeZoneName = temp[0];
                                }
                            }
                            // Byte 11 is cleared in the outgoing copy.
                            setData[11] = 0;
                            ftp_upload = data[13];
                            byte[] IP_byte = new byte[4];
                            byte[] Mac_byte = new byte[6];
                            System.arraycopy(data, 32, IP_byte, 0, 4);
                            System.arraycopy(data, 36, Mac_byte, 0, 6);
                            // The IP at offset 32 becomes dotted decimal, and the MAC at offset 36
                            // becomes colon-separated hex.
                            String IP = getToString(IP_byte);
                            String MAC = getToString(Mac_byte);
                            platform = data[(0x0a << 2 | 0x03)];
                            // Platform 108 has no storage upload, FTP or format rows.
                            if (platform == 108) {

                                dropboxStorageSetRel.setVisibility(View.GONE);
                                dropBoxValidate.setVisibility(View.GONE);
                                FTPAccessibilityRel.setVisibility(View.GONE);
                                FTPUpLoadSetRel.setVisibility(View.GONE);
                                txtFTPTips.setVisibility(View.GONE);
                                FTPLine.setVisibility(View.GONE);
                                formatSDCardLin.setVisibility(View.GONE);
                                dropboxTitle.setVisibility(View.GONE);
                                dropboxline.setVisibility(View.GONE);

                            }
                            // Fields are addressed as a 4-byte word plus a byte within it; for
                            // example, (0x0b << 2 | 0x01) is 45. The values read here run from
                            // offset 44 to 66.
                            byte position = data[(0x0b << 2 | 0x00)];
                            recordType = data[(11 << 2) | 1];
                            upload_type = data[(0x0b << 2 | 0x02)];
                            byte disable_upgrade = data[(0x0b << 2 | 0x03)];
                            quality = data[((12 << 2) | 0)];// 质量
                            byte show_timestamp = data[(0x0c << 2 | 0x01)];
                            flipMirror = data[((12 << 2) | 2)];
                            byte nvd_switch = data[(0x0c << 2 | 0x03)];
                            byte day_brightness = data[(0x0d << 2 | 0x00)];
                            byte night_brightness = data[(0x0d << 2 | 0x01)];
                            byte turn_record = data[(0x0d << 2 | 0x02)];
                            byte recordtype = data[(0x0d << 2 | 0x03)];

                            led_off = data[(0x0e << 2 | 0x00)];
                            // The pending LED value starts equal to the device's, so quit writes
                            // nothing until the switch is tapped.
                            led_off_temp = led_off;
                            if (led_off == 0) {
                                isCameraOpen = true;
                                LEDSwitch.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.tooglebutton_on));
                            } else {
                                isCameraOpen = false;
                                LEDSwitch.setImageDrawable(getResources()
                                        .getDrawable(R.drawable.tooglebutton_off));
                            }
                            boolean isShowTimeZoneName = (data[((0x0e << 2) | 0x01)] == 0) ? false : true;
                            nightVision = data[(0x0e << 2 | 0x02)];
                            volume = data[(0x0e << 2 | 0x03)];

                            alertsState = data[(0x0f << 2 | 0x00)];
                            // Seeds isAlertOpen, isAlertTemp and the alert rows from byte 60.
                            setAlertsState();

                            sensitivity_md = data[(0x0f << 2 | 0x01)];
                            Log.i("debug", "sensitivity_md:" + sensitivity_md);

                            vol_alarm_sensitivity = data[(0x0f << 2 | 0x02)];
                            Log.i("debug", "vol_alarm_sensitivity:" + vol_alarm_sensitivity);
                            byte isDefaultSSID = data[(0x0f << 2 | 0x03)];
                            byte left_right = data[(0x10 << 2 | 0x00)];
                            notify_mode = data[(0x10 << 2 | 0x01)];
                            Log.i("debug", "notify_mode:" + notify_mode);
                            mic_enable = data[(0x10 << 2 | 0x02)];
                            // 报警时间表
                            System.arraycopy(data, (0x10 << 2 | 0x03), alarm_information_byte, 0, 7 * 2 * 2);

                            // Splits the schedule into seven 4-byte days for weekChange.
                            byte[] alarm_sun, alarm_mon, alarm_tue, alarm_wed, alarm_thu, alarm_fri, alarm_sat;
                            alarm_sun = new byte[4];
                            alarm_mon = new byte[4];
                            alarm_tue = new byte[4];
                            alarm_wed = new byte[4];
                            alarm_thu = new byte[4];
                            alarm_fri = new byte[4];
                            alarm_sat = new byte[4];
                            System.arraycopy(alarm_information_byte, 0, alarm_sun, 0, 4);
                            System.arraycopy(alarm_information_byte, 4, alarm_mon, 0, 4);
                            System.arraycopy(alarm_information_byte, 8, alarm_tue, 0, 4);
                            System.arraycopy(alarm_information_byte, 12, alarm_wed, 0, 4);
                            System.arraycopy(alarm_information_byte, 16, alarm_thu, 0, 4);
                            System.arraycopy(alarm_information_byte, 20, alarm_fri, 0, 4);
                            System.arraycopy(alarm_information_byte, 24, alarm_sat, 0, 4);
                            weekChange(alarm_sun, alarm_mon, alarm_tue, alarm_wed,
                                    alarm_thu, alarm_fri, alarm_sat);

                            // Device-info slice: model and vendor strings, firmware version and
                            // card totals.
                            System.arraycopy(data, 0x18 << 2, deviceInformation_byte, 0, 44);
                            // 共44个字节
                            byte[] mode_byte = new byte[16];
                            byte[] vendor_byte = new byte[16];
                            byte[] version_byte = new byte[4];
                            byte[] totalFlash_byte = new byte[4];
                            byte[] freeFlash_byte = new byte[4];
                            System.arraycopy(deviceInformation_byte, 0, mode_byte, 0, 16);
                            System.arraycopy(deviceInformation_byte, 16, vendor_byte, 0, 16);
                            System.arraycopy(deviceInformation_byte, 32, version_byte, 0, 4);
                            System.arraycopy(deviceInformation_byte, 36, totalFlash_byte, 0, 4);
                            System.arraycopy(deviceInformation_byte, 40, freeFlash_byte, 0, 4);
                            String mode = MyUtils.getString(mode_byte);
                            String vendor = MyUtils.getString(vendor_byte);
                            version = MyUtils.toInt(version_byte);
                            // Reports the device and its firmware version to the server in the
                            // background.
                            updateDeviceThread = new UpdateDeviceThread(
                                    MyUtils.getVersion(version));
                            updateDeviceThread.start();
                            // 获取sd卡容量相关信息
                            totalFlash = MyUtils.toInt(totalFlash_byte);
                            freeFlash = MyUtils.toInt(freeFlash_byte);
                            setVisiable();
                            // Started only now, after version is set, so the comparison in
                            // MyThread uses the device's value.
                            thread = new MyThread();
                            thread.start();
                            // Saved so that onCreate can restart without extras, quit can rebuild
                            // the schedule from TurnOff*, TurnOn* and weekText, and case 113 can
                            // read recordType.
                            SharedPreferences settings = getSharedPreferences(devUID,
                                    Context.MODE_PRIVATE);
                            Editor editor = settings.edit();
                            editor.putString("dev_uuid", devUUID);
                            editor.putString("dev_uid", devUID);
                            editor.putString("dev_nickname", dev_nickname);
                            editor.putString("password", camera.getPassword());
                            editor.putInt("camera_channel", mSelectedChannel);
                            editor.putInt("imageFlip", flipMirror);
                            editor.putInt("platform", platform);
                            editor.putInt("quality", quality);
                            editor.putBoolean("isAlarmOpen", isAlertOpen);
                            editor.putInt("TurnOffHour", offHour);
                            editor.putInt("TurnOffMin", offMinute);
                            editor.putInt("TurnOnHour", onHour);
                            editor.putInt("TurnOnMin", onMinute);
                            editor.putString("weekText", text);
                            editor.putString("nameText", nameText);
                            editor.putString("mode", mode);
                            editor.putString("vendor", vendor);
                            editor.putInt("version", version);
                            editor.putInt("totalFlash", totalFlash);
                            editor.putInt("freeFlash", freeFlash);
                            editor.putInt("mic_enable", mic_enable);

                            editor.putString("IP", IP);
                            editor.putString("MAC", MAC);
                            editor.putInt("sensitivity_md", sensitivity_md);
                            editor.putInt("vol_alarm_sensitivity", vol_alarm_sensitivity);
                            editor.putInt("nightVision", nightVision);
                            editor.putInt("volume", volume);
                            editor.putInt("upload_type", upload_type);
                            editor.putInt("ftp_upload", ftp_upload);
                            editor.putInt("recordType", recordType);
                            editor.putString("timeZoneName", timeZoneName);
                            editor.putInt("notify_mode", notify_mode);
                            editor.commit();
                        }
                    }
                    break;
                // Reply to the saved block. The SMS and phone preferences are reset on every
                // reply; only after OK does the screen clean up, report success and finish with
                // RESULT_OK.
                case 2116:
                    clearSPData();
                    if (isPress) {
                        isPress = false;
                        handler.removeCallbacks(setRunnable);
                        if (thread != null) {
                            thread.interrupt();
                            thread = null;
                        }
                        if (connectDeviceThread != null) {
                            connectDeviceThread.interrupt();
                            connectDeviceThread = null;
                        }
                        if (animationDrawable != null && animationDrawable.isRunning()) {
                            animationDrawable.stop();
                        }
                        if (animationDrawable_dialog != null
                                && animationDrawable_dialog.isRunning()) {
                            animationDrawable_dialog.stop();
                        }
                        Toast.makeText(CameraMainSettingsActivity.this,
                                getResources().getString(R.string.txtSetSuccess),
                                Toast.LENGTH_SHORT).show();
                        MyUtils.stopLoadingDialog();
                        Intent intent = new Intent();
                        Bundle extras = new Bundle();
                        extras.putString("dev_uuid", devUUID);
                        extras.putString("dev_uid", devUID);
                        // The zone index is also saved under the first 20 characters of devUID, so
                        // devUID needs at least 20 characters.
                        if (timeZoneID != -1) {
                            extras.putInt("timeZoneID", timeZoneID);
                            SharedPreferencesUtil.saveData(CameraMainSettingsActivity.this,
                                    devUID.substring(0, 20), "mPostition", timeZoneID);
                        } else {
                            extras.putInt("timeZoneID", tzID);
                            SharedPreferencesUtil.saveData(CameraMainSettingsActivity.this,
                                    devUID.substring(0, 20), "mPostition", tzID);
                        }
                        extras.putBoolean("isRestartCamera", isRestartCamera);
                        intent.putExtras(extras);
                        setResult(RESULT_OK, intent);
                        finish();
                        MyUtils.animationRunOut(CameraMainSettingsActivity.this);
                    }
                    break;
                // Dropbox token accepted; this stays silent when runnable3 has already reported a
                // timeout.
                case 2386: {
                    if (!isTimeout) {
                        handler.removeCallbacks(runnable3);
                        showToast(getString(R.string.dropbox_authorization_success));
                    }
                }
                break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }

        // Shows the no-card label only when totalFlash is 0 or less.
        private void setVisiable() {

            if (totalFlash > 0) {
                canRecordState.setVisibility(View.GONE);
                canRecordState.setText("");
            }
            if (totalFlash <= 0) {
                canRecordState.setVisibility(View.VISIBLE);
                canRecordState.setText(getResources().getString(R.string.txtNoTFCard));
            }

        }

        // Turns a count of ten-minute units into an hour label: 48 gives 480 minutes, 8 hours and
        // "+8:00", while 33 gives 5.5 hours and "+5:30". Any fractional hour is shown as :30, and
        // 0 gives "0:00".
        private String getName(int minute) {
            float scaled = minute * 10;
            float hours = scaled / 60;
            int wholeHours = (int) hours;
            float fraction = hours - wholeHours;
            int tenths = (int) (fraction * 10);
            String name = "";
            if (tenths > 0) {
                if (wholeHours > 0) {
                    name = "+" + String.valueOf(wholeHours) + ":30";
                } else {
                    name = String.valueOf(wholeHours) + ":30";
                }
            }

            if (tenths == 0) {
                if (wholeHours > 0) {
                    name = "+" + String.valueOf(wholeHours) + ":00";
                } else {
                    name = String.valueOf(wholeHours) + ":00";
                }
            }
            return name;
        }
    };

    private String getToString(byte[] bytes) {
        String res = "";
        if (bytes.length == 4) {
            for (int i = 0; i < bytes.length; i++) {
                String temp = String.valueOf(bytes[i] & 0xFF);
                res = res + "." + temp;
            }
        }
        if (bytes.length == 6) {
            res = bytesToHexString(bytes);
        }
        if (res.length() > 0) {
            res = res.trim().substring(1);
        }
        return res;
    }

    /**
     * Writes each byte as lowercase hex without zero padding, after a colon, so {0x0A, 0xBC} gives
     * ":a:bc". Null or empty input returns null.
     */
    public String bytesToHexString(byte[] src) {
        String res = "";
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            res += (":" + hv);
        }
        return res.trim();
    }

    /**
     * Back opens the leave-without-saving dialog and consumes the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showDialog();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Alarm flags from the alarm screen (request 113), one per alarm type. Index 0 is compared
     * with sensitivity_md and index 1 with vol_alarm_sensitivity. The array stays null until that
     * screen returns, which makes quit leave bytes 61 and 62 alone.
     */
    private byte[] alertsSet;

    /**
     * Byte 60 equal to 0 means on: the switch shows on and the alert rows are visible. Any other
     * value shows the switch off and hides the rows.
     */
    private void setAlertsState() {
        if (alertsState == 0) {
            isAlertOpen = true;
            isAlertTemp = 0;
            alertSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_on));
            alertSettingsLin.setVisibility(View.VISIBLE);
            alertScheduleLin.setVisibility(View.VISIBLE);
            alertSettingLine.setVisibility(View.VISIBLE);
            alertScheduleLine.setVisibility(View.VISIBLE);
        } else {
            isAlertOpen = false;
            isAlertTemp = 1;
            alertSwitch.setImageDrawable(getResources().getDrawable(R.drawable.tooglebutton_off));
            alertSettingsLin.setVisibility(View.GONE);
            alertScheduleLin.setVisibility(View.GONE);
            alertSettingLine.setVisibility(View.GONE);
            alertScheduleLine.setVisibility(View.GONE);
        }
    }

    /**
     * Unregisters from the camera so callbacks stop reaching this screen, and cancels the threads
     * and the loading and update timers it still holds.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCamera != null) {
            mCamera.unregisterIOTCListener(this);
        }
        if (updateDeviceThread != null) {
            updateDeviceThread.interrupt();
            updateDeviceThread = null;
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
        }
        if (handler != null && settingInfoRunnable != null) {
            handler.removeCallbacks(settingInfoRunnable);
        }
        if (thread != null) {
            thread.interrupt();
            thread = null;
        }
        if (connectDeviceThread != null) {
            connectDeviceThread.interrupt();
            connectDeviceThread = null;
        }
        MyUtils.stopLoadingDialog();
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
        if (animationDrawable_dialog != null && animationDrawable_dialog.isRunning()) {
            animationDrawable_dialog.stop();
        }
    }

    /**
     * Copies SMS and phone settings from the per-device preferences into setData. Numbers are
     * "="-separated, so "12=34" gives two entries; each goes into a cleared 16-byte slot, SMS from
     * offset 160 and phone from 260. The query value splits into a text part at 356 and a number
     * at 380. The switches go to bytes 156 and 256.
     */
    public void getSettingFromSp() {
        String smsNumber = settings.getString("sms_number", "");
        String phoneNumber = settings.getString("phone_number", "");
        String simNumberqury = settings.getString("query_number", "");
        String[] smsnumbers = null;
        if (smsNumber.contains("=")) {
            smsnumbers = smsNumber.split("=");
        } else if (smsNumber != "") {
            smsnumbers = new String[1];
            smsnumbers[0] = smsNumber;
        }
        String[] phoneNumbers = null;
        if (phoneNumber.contains("=")) {
            phoneNumbers = phoneNumber.split("=");
        } else if (phoneNumber != "") {
            phoneNumbers = new String[1];
            phoneNumbers[0] = phoneNumber;
        }
        String[] simtxt_number = null;
        if(simNumberqury != null){
            if (simNumberqury.contains("=")) {
                simtxt_number = simNumberqury.split("=");
            }
        }
        byte smsSwitch = (byte) settings.getInt("enablesms", 1);
        byte phoneSwitch = (byte) settings.getInt("enablephone", 1);

        if (setData.length > 256) {
            setData[156] = smsSwitch;
            setData[256] = phoneSwitch;
        }
        byte[] smsContext = new byte[3 * 8];
        byte[] smsNum = new byte[12];
        try {
            smsContext = simtxt_number[0].getBytes("utf-8");
            smsNum = simtxt_number[1].getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (setData.length > 392) {
            // A block of zeros used to clear each slot before the new value is copied in.
            byte[] empty = new byte[392];
            System.arraycopy(empty, 0, setData, 356, 36);
            System.arraycopy(smsContext, 0, setData, 356, smsContext.length);
            System.arraycopy(smsNum, 0, setData, 356 + 3 * 8, smsNum.length);
            if (smsnumbers != null) {
                for (int i = 0, smsNumberlen = smsnumbers.length; i < smsNumberlen; i++) {
                    try {
                        System.arraycopy(empty, 0, setData, 16 * i + 160, 16);
                        System.arraycopy(smsnumbers[i].getBytes("utf-8"), 0, setData, 16 * i + 160, smsnumbers[i].getBytes("utf-8").length);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (phoneNumbers != null) {
                for (int i = 0, phoneNumberlen = phoneNumbers.length; i < phoneNumberlen; i++) {
                    System.arraycopy(empty, 0, setData, 16 * i + 260, 16);
                    System.arraycopy(phoneNumbers[i].getBytes(), 0, setData, 16 * i + 260, phoneNumbers[i].getBytes().length);
                }
            }
        }
    }

    /**
     * Resets the SMS and phone preferences to disabled and empty; called on every 2116 reply.
     */
    public void clearSPData() {
        Editor editor = settings.edit();
        editor.putInt("enablesms", 0);
        editor.putInt("enablephone", 0);
        editor.putString("sms_number", "");
        editor.putString("phone_number", "");
        editor.putString("query_number", "");
        editor.commit();
    }

    /**
     * Posted 30 s after a format request. It sends message 191, the format-failed toast, unless an
     * 897 reply removes it first.
     */
    private Runnable formatRunnable = new Runnable() {

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = 191;
            handler.sendMessage(message);
        }
    };
    /**
     * Posted 10 s after the block is sent. Message 180 closes the loading dialog and shows a
     * failure toast unless the 2116 reply removes it.
     */
    private Runnable setRunnable = new Runnable() {

        @Override
        public void run() {
            Message message = handler.obtainMessage();
            message.what = 180;
            handler.sendMessage(message);
        }
    };

    /**
     * Runs only when a network connection is available. It sends the account email and password
     * from the "account" preferences, the camera UID, the location and the firmware version
     * string. A JSON reply with ret 0 counts as success and clears locationUtil; any error leaves
     * ret at -1 and does nothing more.
     */
    private class UpdateDeviceThread extends Thread {
        private String strResult, firmwareVersion;

        public UpdateDeviceThread(String version) {
            firmwareVersion = version;
        }

        @Override
        public void run() {
            strResult = "";
            int ret = -1;
            if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                try {
                    if (mCamera != null && locationUtil != null) {
                        strResult = HttpConnectUtilV2
                                .updatedevice(
                                        preferences.getString("email", ""),
                                        preferences.getString("pass", ""),
                                        mCamera.getUID(),
                                        locationUtil.getLocation(),
                                        firmwareVersion);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (!strResult.equals("")) {
                    try {
                        JSONTokener jsonParser = new JSONTokener(strResult);
                        JSONObject jsonObject = (JSONObject) jsonParser
                                .nextValue();
                        ret = jsonObject.getInt("ret");
                        Log.i("app", ret + "");
                    } catch (Exception e) {
                    }
                    if (ret == 0 && locationUtil != null) {
                        Log.i("lee", "update device info success :"
                                + locationUtil.getLocation() + "/" + firmwareVersion);
                        locationUtil = null;
                    }
                }
            }
        }
    }
}
