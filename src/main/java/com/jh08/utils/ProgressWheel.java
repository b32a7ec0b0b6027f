/*
 * Draws a circular progress indicator sized from the view's padded area: an optional filled disc,
 * a rim, an optional contour ring outside it, a coloured arc for the progress and a centred label.
 * Colours, widths and the starting label come from the ProgressWheel styleable attributes, with
 * density-scaled defaults. incrementProgress and resetCount write the volatile progress and the
 * label and then post a redraw, so onDraw on the main thread picks up the newest values.
 */
package com.jh08.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.jh08.oem_11.activity.R;

/**
 * The firmware-upgrade wheel: a rim that a bar fills clockwise from the top as the upgrade
 * goes from 0 to 100 percent, with the percentage written in the middle. Its methods may be
 * called from any thread.
 */
public class ProgressWheel extends View {
	/**
	 * Progress is kept in percent, so the arc sweeps 3.6 degrees per unit.
	 */
	private static final int MAX_PROGRESS = 100;

	private int textColor;
	private float textSize;
	private String text;
	private int barColor;
	private int rimColor;
	private float rimWidth;
	private int circleColor;
	private float radius;
	private float barWidth;
	private int contourColor;
	private float contourSize;

	private Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint contourPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF circleBounds = new RectF();

	/** Percent shown, 0..100. */
	private volatile int progress = 0;

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Defaults are given in dp and multiplied by density; for example a 10dp rim is 20px on a
		// density-2 screen.
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWheel);
		textColor = a.getColor(R.styleable.ProgressWheel_textColor, Color.BLACK);
		textSize = a.getDimension(R.styleable.ProgressWheel_textSize, 20 * density);
		text = a.getString(R.styleable.ProgressWheel_text);
		barColor = a.getColor(R.styleable.ProgressWheel_barColor, Color.rgb(0x33, 0x99, 0xE6));
		rimColor = a.getColor(R.styleable.ProgressWheel_rimColor, Color.rgb(0xDD, 0xDD, 0xDD));
		rimWidth = a.getDimension(R.styleable.ProgressWheel_rimWidth, 10 * density);
		circleColor = a.getColor(R.styleable.ProgressWheel_circleColor, Color.TRANSPARENT);
		// A radius of 0 means no cap; onDraw then lets the wheel fill the view.
		radius = a.getDimension(R.styleable.ProgressWheel_radius, 0);
		barWidth = a.getDimension(R.styleable.ProgressWheel_barWidth, 10 * density);
		contourColor = a.getColor(R.styleable.ProgressWheel_contourColor, Color.TRANSPARENT);
		contourSize = a.getDimension(R.styleable.ProgressWheel_contourSize, 0);
		a.recycle();
		// Without a text attribute the label starts as 0%, matching progress 0.
		if (text == null) {
			text = "0%";
		}

		// The paints are set up once here and onDraw only reads them.
		barPaint.setColor(barColor);
		barPaint.setStyle(Paint.Style.STROKE);
		barPaint.setStrokeWidth(barWidth);
		rimPaint.setColor(rimColor);
		rimPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStrokeWidth(rimWidth);
		circlePaint.setColor(circleColor);
		circlePaint.setStyle(Paint.Style.FILL);
		contourPaint.setColor(contourColor);
		contourPaint.setStyle(Paint.Style.STROKE);
		contourPaint.setStrokeWidth(contourSize);
		textPaint.setColor(textColor);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		// half is the room the thicker stroke needs outside the wheel's centre line, plus the
		// contour, so no stroke leaves the view. Example: a 200px square with 20px bar and rim and
		// no contour gives half = 10 and a wheel radius of 90.
		float half = Math.max(barWidth, rimWidth) / 2 + contourSize;
		// the radius attribute caps the wheel's size; 0 lets it fill the view
		float wheelRadius = size / 2 - half;
		if (radius > 0 && radius < wheelRadius) {
			wheelRadius = radius;
		}
		// The centre sits in the middle of the padded area, even when the radius cap makes the
		// wheel smaller than that area.
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		circleBounds.set(cx - wheelRadius, cy - wheelRadius, cx + wheelRadius, cy + wheelRadius);

		// The disc is drawn first so that the rim, contour and bar paint over it.
		canvas.drawCircle(cx, cy, wheelRadius, circlePaint);
		canvas.drawCircle(cx, cy, wheelRadius, rimPaint);
		if (contourSize > 0) {
			// The contour's centre line lies half its width beyond the thicker stroke, so the
			// contour sits wholly outside the rim.
			float outer = wheelRadius + Math.max(barWidth, rimWidth) / 2 + contourSize / 2;
			canvas.drawCircle(cx, cy, outer, contourPaint);
		}
		// -90 starts the arc at twelve o'clock and a positive sweep runs clockwise; progress 25
		// gives a 90 degree arc.
		canvas.drawArc(circleBounds, -90, 360f * progress / MAX_PROGRESS, false, barPaint);
		// Shifting the baseline by half of descent plus ascent centres the text vertically on cy.
		float textY = cy - (textPaint.descent() + textPaint.ascent()) / 2;
		canvas.drawText(text, cx, textY, textPaint);
	}

	/**
	 * Moves the wheel on to the given percent (0..100) and shows it as "n%". Safe off the main
	 * thread.
	 */
	public void incrementProgress(int percent) {
		if (percent < 0) {
			percent = 0;
		}
		if (percent > MAX_PROGRESS) {
			percent = MAX_PROGRESS;
		}
		// The label is built from the clamped value, so a call with 150 shows 100%.
		progress = percent;
		text = percent + "%";
		// postInvalidate schedules onDraw on the main thread, which is what lets callers on other
		// threads use this method.
		postInvalidate();
	}

	/**
	 * Empties the wheel back to 0%. Safe off the main thread.
	 */
	public void resetCount() {
		progress = 0;
		text = "0%";
		postInvalidate();
	}

	public String getText() {
		return text;
	}
}
