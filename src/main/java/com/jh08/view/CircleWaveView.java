/*
 * Redraws itself every animation frame while visible, working out each ring's radius and opacity
 * from the time since the first draw; nothing but that start time is kept between frames.
 */
package com.jh08.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

/**
 * The searching animation: rings that grow from the centre and fade out, one after another,
 * for as long as the view is shown.
 */
public class CircleWaveView extends View {
	private static final int WAVE_COUNT = 3;
	/** Time a ring takes to grow from the centre to the edge. */
	private static final long WAVE_DURATION = 2400;

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 until the first onDraw, which fixes the time origin.
	 */
	private long mStartTime = -1;

	public CircleWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.rgb(0x33, 0x99, 0xE6));
		mCenterPaint.setStyle(Paint.Style.FILL);
		mCenterPaint.setColor(Color.rgb(0x33, 0x99, 0xE6));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		long now = SystemClock.uptimeMillis();
		if (mStartTime < 0) {
			mStartTime = now;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// Rings grow from a fifth of the smaller half-dimension out to the whole of it.
		float maxRadius = Math.min(cx, cy);
		float minRadius = maxRadius / 5;
		long elapsed = now - mStartTime;
		for (int i = 0; i < WAVE_COUNT; i++) {
			// the rings are spread evenly over one period
			float fraction = ((elapsed + i * WAVE_DURATION / WAVE_COUNT) % WAVE_DURATION) / (float) WAVE_DURATION;
			float radius = minRadius + (maxRadius - minRadius) * fraction;
			// Opacity falls from 160 at the smallest radius to 0 at the edge.
			mPaint.setAlpha((int) (160 * (1 - fraction)));
			canvas.drawCircle(cx, cy, radius, mPaint);
		}
		canvas.drawCircle(cx, cy, minRadius, mCenterPaint);
		// Redrawing stops while hidden, and onVisibilityChanged starts it again.
		if (getVisibility() == VISIBLE) {
			postInvalidateOnAnimation();
		}
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == VISIBLE) {
			invalidate();
		}
	}
}
