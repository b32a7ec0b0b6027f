/*
 * Moves the single child by hand when a drag goes past the top or bottom edge, calling layout on
 * it with an offset from its last laid-out place, and consumes those move events so ScrollView
 * does not scroll. On release springBack returns the child. onLayout refreshes the reference
 * rectangle, and dispatchTouchEvent keeps the pull flags for the current gesture.
 */
package com.jh08.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

/**
 * A ScrollView whose content can be pulled past its top or bottom edge by half the finger's
 * travel, and springs back when released.
 */
public class ReboundScrollView extends ScrollView {
	private static final float MOVE_FACTOR = 0.5f;
	private static final int ANIM_TIME = 300;

	private View contentView;
	/** The content's place before it was pulled. */
	private Rect originalRect = new Rect();
	private float startY;
	/**
	 * True once the content has been moved in this gesture, so a release springs back only when
	 * needed.
	 */
	private boolean isMoved = false;
	private boolean canPullDown = false;
	private boolean canPullUp = false;

	public ReboundScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		if (getChildCount() > 0) {
			contentView = getChildAt(0);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The child is also picked up here in case it was added after inflation.
		if (contentView == null && getChildCount() > 0) {
			contentView = getChildAt(0);
		}
		if (contentView != null) {
			// Taken after each normal layout, which is where the content sits when not pulled.
			originalRect.set(contentView.getLeft(), contentView.getTop(), contentView.getRight(),
					contentView.getBottom());
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (contentView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Whether a pull is allowed is decided from the scroll position at the start of the
			// gesture.
			canPullDown = isCanPullDown();
			canPullUp = isCanPullUp();
			startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (isMoved) {
				springBack();
				canPullDown = false;
				canPullUp = false;
				isMoved = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// If the gesture started away from both edges, the edge checks and the start point are
			// renewed on every move, so a pull begins from where an edge was reached.
			if (!canPullDown && !canPullUp) {
				startY = ev.getY();
				canPullDown = isCanPullDown();
				canPullUp = isCanPullUp();
				break;
			}
			int deltaY = (int) (ev.getY() - startY);
			// When the content is shorter than the view both flags are true, and the content
			// follows the finger either way.
			boolean shouldMove = (canPullDown && deltaY > 0) || (canPullUp && deltaY < 0)
					|| (canPullUp && canPullDown);
			if (shouldMove) {
				// Half the finger's travel: 200px down gives a 100px shift.
				int offset = (int) (deltaY * MOVE_FACTOR);
				contentView.layout(originalRect.left, originalRect.top + offset, originalRect.right,
						originalRect.bottom + offset);
				isMoved = true;
				// Returning true without calling super keeps ScrollView from scrolling while the
				// content is pulled.
				return true;
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Moves the content back to its place with a short slide. */
	private void springBack() {
		// The animation starts at the current offset and ends at 0; the layout below already moves
		// the view home, and the animation draws the slide on top of that.
		TranslateAnimation anim = new TranslateAnimation(0, 0, contentView.getTop() - originalRect.top, 0);
		anim.setDuration(ANIM_TIME);
		contentView.startAnimation(anim);
		contentView.layout(originalRect.left, originalRect.top, originalRect.right, originalRect.bottom);
	}

	/** At the top: the content can be pulled down. */
	private boolean isCanPullDown() {
		return getScrollY() == 0;
	}

	/** At the bottom: the content can be pulled up. */
	private boolean isCanPullUp() {
		// True when the visible bottom has reached the content's bottom; also true at scroll 0 for
		// content shorter than the view.
		return contentView.getHeight() <= getHeight() + getScrollY();
	}
}
