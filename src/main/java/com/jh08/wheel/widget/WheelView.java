/*
 * Turns touch movement into a pixel offset from the current number and moves the current index on
 * each time that offset passes a whole row. Dragging feeds doScroll directly; on release a
 * Scroller either flings or, for a slow release, snaps, and computeScroll hands its movement to
 * doScroll frame by frame. When a fling ends justify starts a short snap to the nearest row, and
 * when the snap ends the offset is cleared. The listener hears of every change of the current
 * number made by drag, fling or snap.
 */
package com.jh08.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.jh08.oem_11.activity.R;

import java.util.Locale;

/**
 * A vertical wheel of two-digit numbers from min to max. The number on the middle line is the
 * current item; dragging or flinging turns the wheel, which always comes to rest on a number.
 */
public class WheelView extends View {
	/**
	 * Text size of the numbers, in scaled pixels (sp), shared by every wheel. It is read each
	 * time a wheel is measured and drawn.
	 */
	public static int TEXT_SIZE = 24;

	/** Numbers shown at once: the current one and two on each side. */
	private static final int VISIBLE_ITEMS = 5;
	/**
	 * Milliseconds for the snap onto the nearest number.
	 */
	private static final int SNAP_DURATION = 200;

	private int minValue = 0;
	private int maxValue = 9;
	private boolean isCyclic = false;
	/** Index of the current number, 0 for minValue. */
	private int currentItem = 0;
	/** How far, in pixels, the wheel is turned off the current number (positive: downwards). */
	private int scrollingOffset = 0;

	private Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int lastTouchY;
	private int lastScrollerY;
	/**
	 * Tells computeScroll whether the scroller's current run is a fling, which a snap must follow,
	 * or the snap itself.
	 */
	private boolean isJustifying;
	private OnWheelChangedListener changedListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		itemPaint.setTextAlign(Paint.Align.CENTER);
		itemPaint.setColor(context.getResources().getColor(R.color.set_timepicker_item_text_color));
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		currentPaint.setColor(context.getResources().getColor(R.color.set_timepicker_current_text_color));
		linePaint.setColor(context.getResources().getColor(R.color.set_timepicker_current_text_color));
		linePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
	}

	/** The numbers the wheel offers, min and max included. */
	public void setRange(int min, int max) {
		minValue = min;
		// A max below min collapses the range to the single number min.
		maxValue = Math.max(min, max);
		// The current index is pulled back into the new range without telling the listener.
		if (currentItem > maxValue - minValue) {
			currentItem = maxValue - minValue;
		}
		requestLayout();
		invalidate();
	}

	/** A cyclic wheel goes on from max to min and back. */
	public void setCyclic(boolean cyclic) {
		isCyclic = cyclic;
		invalidate();
	}

	/** The number on the middle line. */
	public int getCurrentValue() {
		return minValue + currentItem;
	}

	/** Turns the wheel to a number without telling the listener; out-of-range numbers are clamped. */
	public void setCurrentValue(int value) {
		scroller.forceFinished(true);
		isJustifying = false;
		scrollingOffset = 0;
		// Example: range 1..12 and value 0 give index max(0, 0 - 1) = 0, showing 01; value 20
		// gives 12 - 1 = 11, showing 12.
		currentItem = Math.max(0, Math.min(value, maxValue) - minValue);
		invalidate();
	}

	public void setOnWheelChangedListener(OnWheelChangedListener listener) {
		changedListener = listener;
	}

	private int getItemCount() {
		return maxValue - minValue + 1;
	}

	private float getTextSizePx() {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE,
				getResources().getDisplayMetrics());
	}

	private int getItemHeight() {
		// A row is twice the text size in pixels: 24sp at a scale of 2 gives 48px text and 96px
		// rows. The minimum of 1 keeps the divisions in doScroll from dividing by zero.
		return Math.max(1, (int) (getTextSizePx() * 2));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		itemPaint.setTextSize(getTextSizePx());
		// Twice the width of "00" leaves room on either side of two digits, and the height fits
		// five rows.
		int width = (int) (itemPaint.measureText("00") * 2) + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float textSize = getTextSizePx();
		itemPaint.setTextSize(textSize);
		// The middle number is drawn 20% larger, on top of being bold.
		currentPaint.setTextSize(textSize * 1.2f);
		int itemHeight = getItemHeight();
		float centerX = getWidth() / 2f;
		float centerY = getHeight() / 2f;
		// half is 3, one more than the rows on each side, so a number sliding in from beyond the
		// edge is already drawn while scrolling.
		int half = VISIBLE_ITEMS / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				// The double modulo wraps negative indices too: with 60 numbers, -1 becomes 59 and
				// 60 becomes 0.
				index = ((index % getItemCount()) + getItemCount()) % getItemCount();
			} else if (index < 0 || index >= getItemCount()) {
				continue;
			}
			float y = centerY + i * itemHeight + scrollingOffset;
			// The row within half a row of the middle is highlighted, so the bold number changes
			// as a row crosses halfway, before currentItem does.
			boolean isCenter = Math.abs(y - centerY) < itemHeight / 2f;
			Paint paint = isCenter ? currentPaint : itemPaint;
			// Locale.US keeps ASCII digits; a number with three or more digits is shown in full.
			String text = String.format(Locale.US, "%02d", minValue + index);
			canvas.drawText(text, centerX, y - (paint.descent() + paint.ascent()) / 2, paint);
		}
		// The two lines frame the middle row.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The parent is asked not to take over the gesture, so vertical drags turn the wheel
			// instead of scrolling a containing list.
			getParent().requestDisallowInterceptTouchEvent(true);
			// A touch stops any fling or snap in progress, leaving the wheel where it is.
			scroller.forceFinished(true);
			isJustifying = false;
			lastTouchY = (int) event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			int y = (int) event.getY();
			doScroll(y - lastTouchY);
			lastTouchY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is in pixels per second, capped at the system's maximum fling speed.
			velocityTracker.computeCurrentVelocity(1000,
					ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity());
			int velocityY = (int) velocityTracker.getYVelocity();
			// The tracker is released at the end of every gesture and obtained again on the next
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocityY) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				lastScrollerY = 0;
				// The fling starts from 0 with bounds wide enough never to stop it; only the
				// change in Y between frames is used.
				scroller.fling(0, 0, 0, velocityY, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
				invalidate();
			} else {
				justify();
			}
			break;
		default:
			break;
		}
		// Returning true for every event, including DOWN, keeps the rest of the gesture coming to
		// this view.
		return true;
	}

	@Override
	public void computeScroll() {
		// Called by the framework while drawing; when the scroller has nothing left to compute,
		// nothing happens.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		int y = scroller.getCurrY();
		// The scroller reports absolute positions from 0, so lastScrollerY turns them into
		// per-frame steps.
		int delta = y - lastScrollerY;
		lastScrollerY = y;
		if (delta != 0) {
			doScroll(delta);
		}
		if (scroller.isFinished()) {
			if (!isJustifying) {
				justify();
			} else {
				isJustifying = false;
				// The snap ends on a row boundary, which doScroll has already turned into the new
				// current item; clearing the offset drops any pixel left over from rounding.
				scrollingOffset = 0;
				invalidate();
			}
		} else {
			postInvalidateOnAnimation();
		}
	}

	/** Brings the nearest number onto the middle line. */
	private void justify() {
		if (scrollingOffset == 0) {
			invalidate();
			return;
		}
		isJustifying = true;
		lastScrollerY = 0;
		int itemHeight = getItemHeight();
		// Example with 96px rows: offset 30 snaps back 30px to the current number; offset 60
		// travels 36px on to 96, which doScroll turns into the previous number; offset -60 travels
		// -36px to the next one.
		int distance = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2f) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2f) {
			distance = -itemHeight - scrollingOffset;
		}
		scroller.startScroll(0, 0, 0, distance, SNAP_DURATION);
		invalidate();
	}

	/** Turns the wheel by delta pixels, moving the current item on when a row is passed. */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Integer division truncates toward zero, so only whole rows count, in either direction.
		int count = scrollingOffset / itemHeight;
		// A positive offset, from a downward drag, brings earlier numbers to the middle. Example:
		// item 5, offset 100 and 96px rows give count 1, item 4 and 4px left over.
		int pos = currentItem - count;
		if (isCyclic) {
			pos = ((pos % getItemCount()) + getItemCount()) % getItemCount();
		} else {
			if (pos < 0) {
				count = currentItem;
				pos = 0;
			} else if (pos >= getItemCount()) {
				count = currentItem - getItemCount() + 1;
				pos = getItemCount() - 1;
			}
			// at an end the wheel stops rather than turning on
			if ((pos == 0 && scrollingOffset - count * itemHeight > 0)
					|| (pos == getItemCount() - 1 && scrollingOffset - count * itemHeight < 0)) {
				// The offset is pinned at the end row and any fling is stopped, so a non-cyclic
				// wheel cannot be turned past min or max.
				scrollingOffset = count * itemHeight;
				scroller.forceFinished(true);
			}
		}
		scrollingOffset -= count * itemHeight;
		if (pos != currentItem) {
			int oldValue = getCurrentValue();
			currentItem = pos;
			if (changedListener != null) {
				// The listener gets the values before and after the step, once per change; a fast
				// fling can move several numbers in a single call.
				changedListener.onChanged(this, oldValue, getCurrentValue());
			}
		}
		invalidate();
	}

	public interface OnWheelChangedListener {
		void onChanged(WheelView wheel, int oldValue, int newValue);
	}
}
