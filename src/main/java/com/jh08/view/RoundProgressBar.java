/*
 * Draws a background ring and a progress arc, or a filled pie in FILL style, inside the largest
 * circle that fits the view's top-left square, and in STROKE style also a centred percentage. All
 * settings come from the RoundProgressBar styleable attributes; afterwards only progress changes,
 * through setProgress, which posts a redraw.
 */
package com.jh08.view;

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
 * A ring that fills clockwise from the top as the progress grows, with the percentage in the
 * middle. setProgress may be called from any thread.
 */
public class RoundProgressBar extends View {
	/**
	 * Values of the style attribute: STROKE draws an arc and the text, FILL draws a pie and no
	 * text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	/**
	 * One paint is reconfigured for each shape in onDraw, so each step sets every property it
	 * relies on.
	 */
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();
	private int roundColor;
	private int roundProgressColor;
	private int textColor;
	private float textSize;
	private float roundWidth;
	private int max;
	private volatile int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = context.getResources().getDisplayMetrics().density;
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.rgb(0xDD, 0xDD, 0xDD));
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.rgb(0x33, 0x99, 0xE6));
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.rgb(0x33, 0x99, 0xE6));
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15 * density);
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5 * density);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// centre is used for both x and y, so the ring sits in the top-left square when the view
		// is not square.
		float centre = Math.min(getWidth(), getHeight()) / 2f;
		// Moving the stroke's centre line in by half its width keeps the whole stroke inside the
		// view.
		float radius = centre - roundWidth / 2;
		// progress is read once so that the arc and the text agree even if setProgress runs during
		// the draw.
		int current = progress;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		paint.setColor(roundProgressColor);
		oval.set(centre - radius, centre - radius, centre + radius, centre + radius);
		// -90 starts at twelve o'clock; max 200 and progress 50 give a 90 degree sweep and the
		// text 25%.
		float sweep = 360f * current / max;
		if (style == FILL) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			// An empty pie is skipped.
			if (current != 0) {
				canvas.drawArc(oval, -90, sweep, true, paint);
			}
		} else {
			canvas.drawArc(oval, -90, sweep, false, paint);
		}

		if (textIsDisplayable && style == STROKE) {
			int percent = (int) (100f * current / max);
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			// The baseline is pushed down by half the text size, less half the descent, to sit the
			// digits roughly on the centre.
			canvas.drawText(percent + "%", centre, centre + textSize / 2 - paint.descent() / 2, paint);
		}
	}

	/**
	 * Sets the progress, clamped to 0..max, and redraws. Safe off the main thread.
	 */
	public synchronized void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		}
		// The clamp uses the current max, so any larger value shows a full ring.
		if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		postInvalidate();
	}
}
