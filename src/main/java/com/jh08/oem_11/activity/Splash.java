/*
 * A full-size view that stretches one picture over its whole area and, once setVersion has been
 * given a non-empty name, draws that name in white, centred, above the bottom edge. setVersion
 * only stores the text and asks for a redraw, and onDraw does all the drawing.
 */
package com.jh08.oem_11.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * The start screen picture, with the app's version name drawn near its bottom edge.
 */
public class Splash extends View {
	private Drawable mPicture;
	private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private String mVersion = "";

	public Splash(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPicture = context.getResources().getDrawable(R.drawable.splash);
		mTextPaint.setColor(Color.WHITE);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		// Given in sp so the label follows the user's font scale. onDraw also uses this size to
		// place the baseline.
		mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
				context.getResources().getDisplayMetrics()));
	}

	/**
	 * Shows the version name, e.g. "1.0.3" is drawn as "V1.0.3".
	 */
	public void setVersion(String version) {
		mVersion = version == null ? "" : version;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPicture != null) {
			// Bounds are reset on every draw to the current size, so the picture fills the view
			// after any resize, without keeping its aspect ratio.
			mPicture.setBounds(0, 0, getWidth(), getHeight());
			mPicture.draw(canvas);
		}
		if (mVersion.length() > 0) {
			// The baseline sits two text heights above the bottom, so a 42 px text size puts it 84
			// px up. With centre alignment, x is the middle of the view.
			float y = getHeight() - mTextPaint.getTextSize() * 2;
			canvas.drawText("V" + mVersion, getWidth() / 2f, y, mTextPaint);
		}
	}
}
