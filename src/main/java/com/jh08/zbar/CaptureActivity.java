/*
 * Runs a scan loop between the main thread and a decode thread. The camera is opened in onResume
 * once permission is held, and the preview starts when both the camera and the surface exist. Each
 * one-shot preview frame is handed to the decode thread. The result comes back to the main thread,
 * which either ends the scan in handleDecode or asks the camera for one more frame, so at most one
 * frame is in flight. The decoded flag stops further frames once a result is accepted, and the
 * camera is released in onPause.
 */
package com.jh08.zbar;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.jh08.addcamera.AddCameraSelectWifiActivity;
import com.jh08.oem_11.activity.FragmentMainActivity;
import com.jh08.oem_11.activity.R;
import com.jh08.utils.AnimationUtils;
import com.jh08.utils.DialogUtils;

import java.io.IOException;
import java.util.List;

/**
 * 扫描二维码：shows the phone camera's preview and decodes its frames with ZXing until a QR code
 * is read. The decoded text goes back as "result" (RESULT_OK) to an activity that started this one
 * for a result. Started from the reset screens of the add-camera flow (extras "dev_uid" and
 * "add_way"), the scanned camera UID, cut to 20 or 22 characters as on the UID input screen,
 * takes the place of dev_uid and continues the flow at the Wi-Fi step with the same add_way.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {
	private static final int REQUEST_CAMERA_PERMISSION = 1;

	private ImageView iv_left;
	private TextView title_name;
	private TextView capture_scan_result;
	private SurfaceView capture_preview;
	private ImageView capture_scan_line;

	private Camera mCamera;
	/**
	 * The surface and mCamera can become ready in either order; whichever arrives second starts
	 * the preview.
	 */
	private boolean hasSurface = false;
	/**
	 * Set once a result is accepted; onPreviewFrame, requestNextFrame and handleDecode all return
	 * early while it is true.
	 */
	private boolean decoded = false;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final QRCodeReader reader = new QRCodeReader();

	private int mAddWay;
	/**
	 * True only when add_way was given and no activity waits for a result. With add_way but a
	 * caller, the scan still ends with setResult.
	 */
	private boolean inAddFlow;
	private boolean permissionDenied = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_capture2);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("add_way")) {
			mAddWay = bundle.getInt("add_way");
			inAddFlow = getCallingActivity() == null;
		}

		iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		title_name = (TextView) findViewById(R.id.title_name);
		title_name.setText(getString(R.string.add_camera_qr_scan));
		capture_scan_result = (TextView) findViewById(R.id.capture_scan_result);
		capture_scan_result.setText(getString(R.string.add_camera_qr_scan_note));
		capture_preview = (SurfaceView) findViewById(R.id.capture_preview);
		capture_preview.getHolder().addCallback(this);
		capture_scan_line = (ImageView) findViewById(R.id.capture_scan_line);

		// The scan line runs from the top of its parent down to 95% of the parent's height in 2
		// seconds, then restarts from the top without end.
		TranslateAnimation sweep = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
				Animation.RELATIVE_TO_PARENT, 0.95f);
		sweep.setDuration(2000);
		sweep.setRepeatCount(Animation.INFINITE);
		sweep.setRepeatMode(Animation.RESTART);
		capture_scan_line.startAnimation(sweep);

		// Decoding runs on its own looper thread, off the main thread. The thread lives until
		// onDestroy.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			// Asking for permission pauses and resumes the activity, so without this flag a denial
			// would be followed at once by another request on the next onResume.
			if (!permissionDenied) {
				requestPermissions(new String[] { Manifest.permission.CAMERA }, REQUEST_CAMERA_PERMISSION);
			}
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == REQUEST_CAMERA_PERMISSION) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// A grant lands here after the early return in onResume, so the camera is opened
				// here. If onResume runs again, openCamera's null check makes the second call do
				// nothing.
				openCamera();
			} else {
				permissionDenied = true;
				capture_scan_result.setText(getString(R.string.add_camera_qr_scan_remind));
			}
		}
	}

	@Override
	protected void onPause() {
		closeCamera();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		decodeThread.quit();
		super.onDestroy();
	}

	private void openCamera() {
		if (mCamera != null) {
			return;
		}
		try {
			// Camera.open returns null when there is no back-facing camera and throws when the
			// camera is busy. Both cases end in the same reminder text.
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			mCamera = null;
		}
		if (mCamera == null) {
			capture_scan_result.setText(getString(R.string.add_camera_qr_scan_remind));
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> focusModes = parameters.getSupportedFocusModes();
		// The focus mode is set only when the device lists it, since setParameters rejects a mode
		// the device does not support.
		if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
			parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
			mCamera.setParameters(parameters);
		}
		// The screen is portrait and the back sensor landscape; QR decoding does not care about
		// the frame's rotation, so only the preview is turned.
		mCamera.setDisplayOrientation(90);
		if (hasSurface) {
			startPreview(capture_preview.getHolder());
		}
	}

	private void startPreview(SurfaceHolder holder) {
		try {
			mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			return;
		}
		mCamera.startPreview();
		// Clearing decoded lets a preview restarted after onPause/onResume scan again. The
		// one-shot callback then delivers a single frame.
		decoded = false;
		mCamera.setOneShotPreviewCallback(this);
	}

	private void closeCamera() {
		if (mCamera != null) {
			// The callback is cleared before release so no frame reaches onPreviewFrame for a
			// released camera. A decode still running finds mCamera null in requestNextFrame and
			// stops there.
			mCamera.setPreviewCallback(null);
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A second surfaceCreated without a surfaceDestroyed in between is ignored, so the preview
		// is not started twice.
		if (!hasSurface) {
			hasSurface = true;
			if (mCamera != null) {
				startPreview(holder);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	/**
	 * Each frame (NV21, whose first width*height bytes are the luminance plane) is decoded on the
	 * decode thread; a frame without a readable QR code asks for the next one.
	 */
	@Override
	public void onPreviewFrame(final byte[] data, Camera camera) {
		if (data == null || decoded) {
			return;
		}
		// The size is read for every frame because the luminance plane must be cut with the
		// dimensions the frame was taken at.
		Camera.Size size = camera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (text != null) {
							handleDecode(text);
						} else {
							requestNextFrame();
						}
					}
				});
			}
		});
	}

	private String decode(byte[] data, int width, int height) {
		// A buffer shorter than width*height cannot hold the luminance plane. For example, a
		// 640x480 preview needs at least 307200 bytes; anything shorter is skipped as unreadable.
		if (width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		try {
			// The crop spans the whole frame, unmirrored. HybridBinarizer turns the luminance into
			// black and white before QRCodeReader looks for a code.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
					width, height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}

	private void requestNextFrame() {
		if (mCamera != null && !decoded) {
			mCamera.setOneShotPreviewCallback(this);
		}
	}

	private void handleDecode(String text) {
		// A result that arrives after one was accepted, or while the activity is closing, is
		// dropped, so a second decode cannot start the next screen twice.
		if (decoded || isFinishing()) {
			return;
		}
		if (inAddFlow) {
			String uid = text.trim();
			if (uid.length() < 20) {
				capture_scan_result.setText(getString(R.string.add_camera_qr_scan_error));
				requestNextFrame();
				return;
			}
			// Keeps 20 characters when the trimmed text has 20 or 21, otherwise 22. A 21-character
			// text loses its last character, and a 30-character one keeps its first 22.
			uid = uid.length() < 22 ? uid.substring(0, 20) : uid.substring(0, 22);
			decoded = true;
			Intent intent = new Intent(this, AddCameraSelectWifiActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("dev_uid", uid);
			bundle.putInt("add_way", mAddWay);
			intent.putExtras(bundle);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
			finish();
			AnimationUtils.animationRunIn(this);
			return;
		}
		decoded = true;
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("result", text);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
	 * Scanning for a caller just cancels. In the add-camera flow, leaving asks first, as the other
	 * add-camera screens do, and goes back to the main screen.
	 */
	private void goBack() {
		if (!inAddFlow) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		// The left button only closes the dialog. The right one leaves for the main screen, which
		// is brought forward rather than recreated.
		DialogUtils.creatDialog_twoButton(this, getString(R.string.add_camera_back_dialog_text),
				getString(R.string.cancel), getString(R.string.confirm),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
					}
				}, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtils.stopDialog_twoButton();
						Intent intent = new Intent(CaptureActivity.this, FragmentMainActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						startActivity(intent);
						finish();
						AnimationUtils.animationRunOut(CaptureActivity.this);
					}
				});
	}
}
