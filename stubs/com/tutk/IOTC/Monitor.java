/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served): the live-view surface. It is a
 * View inflated from XML; once attached to a Camera it listens for frames on one channel and draws
 * the last one scaled to the view. Double taps and the like go to mGestureDetector, whose listener
 * the app sets.
 */
package com.tutk.IOTC;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class Monitor extends View implements IRegisterIOTCListener {

	public boolean mEnableDither = false;
	public GestureDetector mGestureDetector;

	private Camera mCamera;
	private int mChannel;
	private Bitmap mLastFrame;
	private float mMaxZoom = 1f; // kept for the caller; the stand-in does not zoom
	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private final Rect mDst = new Rect();

	public Monitor(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener());
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	public void attachCamera(Camera camera, int avChannel) {
		deattachCamera();
		mCamera = camera;
		mChannel = avChannel;
		camera.registerIOTCListener(this);
		Bitmap last = camera.Snapshot(avChannel);
		if (last != null) {
			mLastFrame = last;
			postInvalidate();
		}
	}

	public void deattachCamera() {
		if (mCamera != null) {
			mCamera.unregisterIOTCListener(this);
			mCamera = null;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Bitmap frame = mLastFrame;
		if (frame == null) {
			return;
		}
		mPaint.setDither(mEnableDither);
		mDst.set(0, 0, getWidth(), getHeight());
		canvas.drawBitmap(frame, null, mDst, mPaint);
	}

	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp) {
		if (camera == mCamera && avChannel == mChannel) {
			mLastFrame = bmp;
			postInvalidate();
		}
	}

	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
	}

	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
	}

	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
	}

	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
	}
}
