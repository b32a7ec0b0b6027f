/*
 * Runs remote record playback as a small state machine (stopped, opening, playing, paused) driven
 * by button taps and IOTC callbacks. onCreate finds the camera, reopens the session if needed and
 * calls startPlayback, which sends the open request and arms a timeout. Every SDK callback is
 * posted to handler, so state, views and the Monitor are touched only on the main thread.
 * handlePlayControlResp moves opening to playing once a reply names a channel, then swaps in the
 * orientation layout. stopPlayback is the one teardown path, used by the stop button, quit,
 * onDestroy, the timeout, connection loss and the end-of-record reply.
 */
package com.jh08.oem_11.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.jh08.Application.MyApplication;
import com.jh08.bean.MyCamera;
import com.jh08.utils.MyUtils;
import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.Packet;

/**
 * 录像回放：plays one recording of the camera. The callers pass the camera (dev_uuid, camera_channel,
 * view_acc, view_pwd) and the record (event_type, event_time2 as STimeDay bytes). The record is
 * opened with a 794 play-control request (command 16); the camera answers 795 with the AV channel it
 * plays the record on, which is started and shown in the Monitor. Pause (command 0, which the camera
 * toggles) and stop (command 1) are sent the same way and take effect here at once; command 7 in a
 * 795 tells that the record ended.
 * play_back_activity shows while the record opens, then playback_portrait or playback_landscape as
 * the screen is turned.
 */
public class PlaybackActivity extends Activity implements IRegisterIOTCListener, View.OnClickListener {

	private static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL = 794;
	private static final int IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP = 795;

	/**
	 * Command codes sent in the play-control request and echoed back as the first int of the 795
	 * reply.
	 */
	private static final int AVIOCTRL_RECORD_PLAY_PAUSE = 0;
	private static final int AVIOCTRL_RECORD_PLAY_STOP = 1;
	private static final int AVIOCTRL_RECORD_PLAY_END = 7;
	private static final int AVIOCTRL_RECORD_PLAY_START = 16;

	/**
	 * mMediaState always holds one of these. OPENING lasts from the open request until the reply,
	 * the timeout or a stop.
	 */
	private static final int MEDIA_STATE_STOPPED = 0;
	private static final int MEDIA_STATE_PLAYING = 1;
	private static final int MEDIA_STATE_PAUSED = 2;
	private static final int MEDIA_STATE_OPENING = 3;

	/**
	 * Handler message codes; the 795 reply also travels through the handler, using 795 itself as
	 * its code.
	 */
	private static final int MSG_FIRST_FRAME = 1;
	private static final int MSG_CONNECTION_LOST = 2;
	private static final int MSG_OPEN_TIMEOUT = 3;
	private static final long OPEN_TIMEOUT_MS = 15000;

	private MyCamera mCamera;
	private String mDevUUID;
	private int mCameraChannel;
	private int mEventType;
	private String mViewAcc;
	private String mViewPwd;
	private AVIOCTRLDEFs.STimeDay mEvtTime2;

	private int mMediaState = MEDIA_STATE_STOPPED;
	// Read on the SDK's callback thread as well.
	private volatile int mPlaybackChannel = -1;
	/**
	 * Set on the main thread when the first frame arrives and reset on each new open. It keeps the
	 * spinner hidden when the layout is rebuilt on rotation.
	 */
	private volatile boolean mFrameShown = false;

	private Monitor monitor;
	private ImageView goBack;
	private ImageView imgPlay;
	private TextView stop;
	private ProgressBar loading;
	private TextView txtEventType;
	private TextView txtEventTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.play_back_activity);
		MyApplication.getInstance().addActivity(this);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mDevUUID = bundle.getString("dev_uuid");
			mCameraChannel = bundle.getInt("camera_channel");
			mEventType = bundle.getInt("event_type");
			mViewAcc = bundle.getString("view_acc");
			mViewPwd = bundle.getString("view_pwd");
			byte[] time = bundle.getByteArray("event_time2");
			// Fewer than 8 bytes leaves mEvtTime2 null, and the check below then closes the screen
			// with the failure toast.
			if (time != null && time.length >= 8) {
				mEvtTime2 = new AVIOCTRLDEFs.STimeDay(time);
			}
		}

		// The camera is looked up by its UUID among the main screen's cameras, ignoring case.
		if (mDevUUID != null && FragmentMainActivity.CameraList != null) {
			for (MyCamera camera : FragmentMainActivity.CameraList) {
				if (camera != null && mDevUUID.equalsIgnoreCase(camera.getUUID())) {
					mCamera = camera;
					break;
				}
			}
		}

		// Bound on the opening layout so the user can leave before any reply arrives.
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);

		// This returns before the listener is registered. If the camera was found but the time is
		// missing, onDestroy still calls stopPlayback, but the state is STOPPED, so nothing is
		// sent.
		if (mCamera == null || mEvtTime2 == null) {
			Toast.makeText(this, getString(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		mCamera.registerIOTCListener(this);
		// The media screens keep the session open; it is reopened here only if it was lost.
		if (!mCamera.isChannelConnected(Camera.DEFAULT_AV_CHANNEL)) {
			mCamera.connect(mCamera.getUID());
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, mViewAcc, mViewPwd);
		}
		startPlayback();
	}

	/**
	 * Every request goes over Camera.DEFAULT_AV_CHANNEL, never the playback channel. mEvtTime2
	 * must be non-null, which onCreate ensures before the first call.
	 */
	private void sendPlayControl(int command) {
		mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL,
				AVIOCTRLDEFs.SMsgAVIoctrlPlayRecord.parseContent(mCameraChannel, command, mEventType,
						mEvtTime2.toByteArray()));
	}

	/** Asks the camera to open the record; the 795 reply to command 16 carries the AV channel. */
	private void startPlayback() {
		mMediaState = MEDIA_STATE_OPENING;
		mFrameShown = false;
		// loading stays null until showPlaybackLayout first runs, so the first open shows only the
		// opening layout.
		if (loading != null) {
			loading.setVisibility(View.VISIBLE);
		}
		updateButtons();
		sendPlayControl(AVIOCTRL_RECORD_PLAY_START);
		// Clears any earlier timeout, so a reopen after a stop never has two timeouts pending.
		handler.removeMessages(MSG_OPEN_TIMEOUT);
		handler.sendEmptyMessageDelayed(MSG_OPEN_TIMEOUT, OPEN_TIMEOUT_MS);
	}

	/** Closes the playback channel on this side; the camera is told with command 1 when asked. */
	private void stopPlayback(boolean tellCamera) {
		handler.removeMessages(MSG_OPEN_TIMEOUT);
		// A value of -1 means no channel was handed out. Resetting it also makes receiveFrameData
		// and receiveChannelInfo ignore later callbacks. The monitor is detached before the
		// channel it draws from is closed.
		if (mPlaybackChannel >= 0) {
			if (monitor != null) {
				monitor.deattachCamera();
			}
			mCamera.stopShow(mPlaybackChannel);
			mCamera.stop(mPlaybackChannel);
			mPlaybackChannel = -1;
		}
		// A second stop finds the state STOPPED and sends nothing more, for example quit after an
		// end-of-record reply.
		if (tellCamera && mMediaState != MEDIA_STATE_STOPPED) {
			sendPlayControl(AVIOCTRL_RECORD_PLAY_STOP);
		}
		mMediaState = MEDIA_STATE_STOPPED;
		updateButtons();
	}

	/** Puts the layout for the current orientation in place and binds its views. */
	private void showPlaybackLayout() {
		// Detaches before setContentView replaces the view that holds the current monitor.
		if (monitor != null) {
			monitor.deattachCamera();
		}
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.playback_landscape);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.playback_portrait);
		}
		goBack = (ImageView) findViewById(R.id.goBack);
		goBack.setOnClickListener(this);
		imgPlay = (ImageView) findViewById(R.id.imgPlay);
		imgPlay.setOnClickListener(this);
		stop = (TextView) findViewById(R.id.stop);
		stop.setOnClickListener(this);
		loading = (ProgressBar) findViewById(R.id.loading);
		// Keeps the spinner hidden across rotation once the first frame has shown.
		loading.setVisibility(mFrameShown ? View.GONE : View.VISIBLE);
		txtEventType = (TextView) findViewById(R.id.txtEventType);
		txtEventType.setText(eventTypeName(mEventType));
		txtEventTime = (TextView) findViewById(R.id.txtEventTime);
		txtEventTime.setText(String.format("%04d-%02d-%02d %02d:%02d:%02d", mEvtTime2.year, mEvtTime2.month,
				mEvtTime2.day, mEvtTime2.hour, mEvtTime2.minute, mEvtTime2.second));
		monitor = (Monitor) findViewById(R.id.playback_monitor);
		monitor.setMaxZoom(3f);
		monitor.mEnableDither = mCamera.mEnableDither;
		// The monitor is reattached only while a channel is live; after a stop, rotating shows an
		// empty monitor.
		if (mPlaybackChannel >= 0) {
			monitor.attachCamera(mCamera, mPlaybackChannel);
		}
		updateButtons();
	}

	/** The event types the media screens send: 1/3 motion, 18 sound, 21 manual, 22 all-day. */
	private String eventTypeName(int type) {
		switch (type) {
		case 1:
		case 3:
			return getString(R.string.checked_movie);
		case 18:
			return getString(R.string.checked_sound);
		case 21:
			return getString(R.string.txtManualVideo);
		case 22:
			return getString(R.string.checked_alldayvideo);
		default:
			return "";
		}
	}

	private void updateButtons() {
		// Null until the playback layout is first shown; startPlayback calls this before that
		// happens.
		if (imgPlay == null) {
			return;
		}
		// In OPENING, play is disabled and stop is enabled. In STOPPED, play is enabled and
		// reopens the record, and stop is disabled.
		imgPlay.setImageResource(mMediaState == MEDIA_STATE_PLAYING ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
		// A control that does nothing in this state is dimmed.
		imgPlay.setEnabled(mMediaState != MEDIA_STATE_OPENING);
		imgPlay.setAlpha(imgPlay.isEnabled() ? 1f : 0.4f);
		stop.setEnabled(mMediaState != MEDIA_STATE_STOPPED);
		stop.setAlpha(stop.isEnabled() ? 1f : 0.4f);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goBack:
			quit();
			break;
		case R.id.imgPlay:
			if (mMediaState == MEDIA_STATE_PLAYING || mMediaState == MEDIA_STATE_PAUSED) {
				// The camera toggles between paused and playing on command 0; the picture is held
				// here as well, so it stops at once.
				sendPlayControl(AVIOCTRL_RECORD_PLAY_PAUSE);
				if (mMediaState == MEDIA_STATE_PLAYING) {
					mCamera.stopShow(mPlaybackChannel);
					mMediaState = MEDIA_STATE_PAUSED;
				} else {
					mCamera.startShow(mPlaybackChannel, true, true);
					mMediaState = MEDIA_STATE_PLAYING;
				}
				updateButtons();
			} else if (mMediaState == MEDIA_STATE_STOPPED) {
				startPlayback();
			}
			break;
		case R.id.stop:
			stopPlayback(true);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			quit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void quit() {
		if (mCamera != null) {
			stopPlayback(true);
		}
		setResult(RESULT_OK);
		finish();
		MyUtils.animationRunOut(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only once the playback layout is up; the opening screen fits both orientations.
		if (monitor != null) {
			showPlaybackLayout();
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending timeouts and replies first, so none runs after the views are gone.
		handler.removeCallbacksAndMessages(null);
		if (mCamera != null) {
			stopPlayback(true);
			mCamera.unregisterIOTCListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that builds the activity, which
	 * is the main thread.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP:
				handlePlayControlResp((byte[]) msg.obj);
				break;
			case MSG_FIRST_FRAME:
				mFrameShown = true;
				if (loading != null) {
					loading.setVisibility(View.GONE);
				}
				break;
			case MSG_CONNECTION_LOST:
				// Loss while stopped is ignored. The camera is not told, since the connection is
				// gone.
				if (mMediaState != MEDIA_STATE_STOPPED) {
					stopPlayback(false);
					Toast.makeText(PlaybackActivity.this, getString(R.string.tips_play_record_failed),
							Toast.LENGTH_SHORT).show();
				}
				break;
			case MSG_OPEN_TIMEOUT:
				// Acts only while still opening. A reply that arrived in time has already removed
				// this message.
				if (mMediaState == MEDIA_STATE_OPENING) {
					stopPlayback(true);
					Toast.makeText(PlaybackActivity.this, getString(R.string.tips_play_record_timeout),
							Toast.LENGTH_SHORT).show();
					if (monitor == null) {
						// Nothing was ever shown: leave rather than stay on the opening screen.
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/** 795: command (int, little-endian) at 0, result at 4. */
	private void handlePlayControlResp(byte[] data) {
		// Replies shorter than two ints are dropped.
		if (data == null || data.length < 8) {
			return;
		}
		int command = Packet.byteArrayToInt_Little(data, 0);
		int result = Packet.byteArrayToInt_Little(data, 4);
		switch (command) {
		case AVIOCTRL_RECORD_PLAY_START:
			// A reply to an open that was already abandoned by the timeout or a stop is ignored.
			if (mMediaState != MEDIA_STATE_OPENING) {
				break;
			}
			handler.removeMessages(MSG_OPEN_TIMEOUT);
			// Channels 0 to 31 are accepted. Anything else, for example -1, is treated as the
			// camera refusing the record.
			if (result >= 0 && result <= 31) {
				mPlaybackChannel = result;
				mMediaState = MEDIA_STATE_PLAYING;
				// Order matters: the channel is started, then shown, then showPlaybackLayout
				// attaches the monitor to it.
				mCamera.start(mPlaybackChannel, mViewAcc, mViewPwd);
				mCamera.startShow(mPlaybackChannel, true, true);
				showPlaybackLayout();
			} else {
				mMediaState = MEDIA_STATE_STOPPED;
				updateButtons();
				Toast.makeText(this, getString(R.string.tips_play_record_failed), Toast.LENGTH_SHORT).show();
				// A null monitor means the opening layout is still up, so there is nothing to stay
				// on.
				if (monitor == null) {
					finish();
				}
			}
			break;
		case AVIOCTRL_RECORD_PLAY_PAUSE:
		case AVIOCTRL_RECORD_PLAY_STOP:
			// Already done on this side when the command was sent.
			break;
		case AVIOCTRL_RECORD_PLAY_END:
			// An end arriving while opening or stopped is ignored. stopPlayback(true) also sends
			// command 1 to the camera.
			if (mMediaState == MEDIA_STATE_PLAYING || mMediaState == MEDIA_STATE_PAUSED) {
				stopPlayback(true);
				Toast.makeText(this, getString(R.string.tips_play_record_end), Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/* IOTC callbacks arrive on the SDK's thread; everything is handed to the main thread. */

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		// Several frames can post before the main thread sets the flag; the extra messages only
		// hide the spinner again.
		if (camera == mCamera && avChannel == mPlaybackChannel && !mFrameShown) {
			handler.sendEmptyMessage(MSG_FIRST_FRAME);
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm,
			int frameCount, int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		// Any session state other than connecting or connected counts as lost.
		if (camera == mCamera && resultCode != Camera.CONNECTION_STATE_CONNECTING
				&& resultCode != Camera.CONNECTION_STATE_CONNECTED) {
			handler.sendEmptyMessage(MSG_CONNECTION_LOST);
		}
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		// Only a wrong-password result on the current playback channel ends playback.
		if (camera == mCamera && avChannel == mPlaybackChannel
				&& resultCode == Camera.CONNECTION_STATE_WRONG_PASSWORD) {
			handler.sendEmptyMessage(MSG_CONNECTION_LOST);
		}
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		// The bytes are passed on unparsed; handlePlayControlResp reads them on the main thread.
		if (camera == mCamera && avIOCtrlMsgType == IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP) {
			handler.obtainMessage(IOTYPE_USER_IPCAM_RECORD_PLAYCONTROL_RESP, data).sendToTarget();
		}
	}
}
