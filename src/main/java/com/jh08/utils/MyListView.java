/*
 * Runs a four-state machine (DONE, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING) from
 * onTouchEvent. The header row is hidden by a negative top padding equal to its measured height.
 * During a pull, the padding is set from the finger's travel so the header slides into view.
 * changeHeaderViewByState sets the arrow, spinner, text and padding for whatever state was just
 * entered, so every state change must be followed by a call to it. REFRESHING lasts until
 * onRefreshComplete is called.
 */
package com.jh08.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh08.oem_11.activity.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A ListView with a pull-to-refresh header (layout refresh_head). Pulling the top of the list
 * down shows the header; pulled far enough and released, it calls OnRefreshListener.onRefresh
 * and shows a spinner until onRefreshComplete. Without a listener the list scrolls as usual.
 */
public class MyListView extends ListView {
	private static final int RELEASE_TO_REFRESH = 0;
	private static final int PULL_TO_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	/** The header moves a third of the finger's travel. */
	private static final int RATIO = 3;

	private LinearLayout headView;
	private TextView tipsTextview;
	private TextView lastUpdatedTextView;
	private ImageView arrowImageView;
	private ProgressBar progressBar;
	private RotateAnimation animation;
	private RotateAnimation reverseAnimation;

	/**
	 * Measured once in init. It is both the hiding offset and the scaled pull distance needed to
	 * reach RELEASE_TO_REFRESH.
	 */
	private int headContentHeight;
	/** A pull is being tracked: it started while the first row was at the top. */
	private boolean isRecored;
	/**
	 * The finger's y where tracking began. Pull distances are measured from it.
	 */
	private int startY;
	private int state = DONE;
	/** The pull went past the release line and came back: the arrow turns back down. */
	private boolean isBack;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		headView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.refresh_head, this, false);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);

		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();
		// A top padding of minus the height pushes the header fully above the list.
		headView.setPadding(0, -headContentHeight, 0, 0);
		headView.invalidate();
		// Added as a header that can't be selected and has no data object.
		addHeaderView(headView, null, false);

		animation = new RotateAnimation(0, -180, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		// fillAfter keeps the arrow turned after the animation, until clearAnimation or the
		// reverse turn.
		animation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		state = DONE;
		changeHeaderViewByState();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Without a listener, every event goes straight to the ListView.
		if (refreshListener != null) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Tracking starts only when the list is already at its first row. Otherwise it may
				// start later in ACTION_MOVE, once the list reaches the top.
				if (getFirstVisiblePosition() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Only the state at release matters: a short pull hides the header, and a pull
				// past the line starts the refresh. A release during REFRESHING leaves the header
				// shown.
				if (state != REFRESHING) {
					if (state == PULL_TO_REFRESH) {
						state = DONE;
						changeHeaderViewByState();
					}
					if (state == RELEASE_TO_REFRESH) {
						state = REFRESHING;
						changeHeaderViewByState();
						onRefresh();
					}
				}
				// Reset on every release so the next gesture starts tracking afresh.
				isRecored = false;
				isBack = false;
				break;
			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				if (!isRecored && getFirstVisiblePosition() == 0) {
					isRecored = true;
					startY = tempY;
				}
				if (state != REFRESHING && isRecored) {
					// Header pixels for the finger's travel. With a 150 px header, 450 px of
					// finger travel reaches the release line.
					int pulled = (tempY - startY) / RATIO;
					if (state == RELEASE_TO_REFRESH) {
						// Keeps the list pinned to its top row so it does not scroll while the
						// header is pulled.
						setSelection(0);
						if (pulled < headContentHeight && pulled > 0) {
							// pushed back above the release line
							state = PULL_TO_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == PULL_TO_REFRESH) {
						setSelection(0);
						if (pulled >= headContentHeight) {
							state = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (pulled <= 0) {
							state = DONE;
							changeHeaderViewByState();
						}
					} else if (state == DONE) {
						// Only a downward move leaves DONE. Upward moves fall through to normal
						// scrolling.
						if (tempY - startY > 0) {
							state = PULL_TO_REFRESH;
							changeHeaderViewByState();
						}
					}
					if (state == PULL_TO_REFRESH || state == RELEASE_TO_REFRESH) {
						// The padding is pulled minus the height. At pulled 0 the header is
						// hidden, at 150 of a 150 px header it is fully shown, and beyond that a
						// gap grows above it.
						headView.setPadding(0, pulled - headContentHeight, 0, 0);
						// the header follows the finger; the list must not scroll as well
						return true;
					}
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/** Shows the header for the current state. */
	private void changeHeaderViewByState() {
		switch (state) {
		case RELEASE_TO_REFRESH:
			arrowImageView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.startAnimation(animation);
			tipsTextview.setText(R.string.release_to_refresh);
			break;
		case PULL_TO_REFRESH:
			progressBar.setVisibility(View.GONE);
			tipsTextview.setVisibility(View.VISIBLE);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.VISIBLE);
			// isBack is set only when coming back from RELEASE_TO_REFRESH, so only then does the
			// arrow turn back down. On first entry from DONE it just appears.
			if (isBack) {
				isBack = false;
				arrowImageView.startAnimation(reverseAnimation);
			}
			tipsTextview.setText(R.string.pull_to_refresh);
			break;
		case REFRESHING:
			// Zero padding shows the header at its natural height while the spinner runs.
			headView.setPadding(0, 0, 0, 0);
			progressBar.setVisibility(View.VISIBLE);
			arrowImageView.clearAnimation();
			arrowImageView.setVisibility(View.GONE);
			tipsTextview.setText(R.string.refreshing);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		case DONE:
		default:
			// Hides the header again. Clearing the animation also drops the arrow's turned
			// position.
			headView.setPadding(0, -headContentHeight, 0, 0);
			progressBar.setVisibility(View.GONE);
			arrowImageView.clearAnimation();
			tipsTextview.setText(R.string.pull_to_refresh);
			lastUpdatedTextView.setVisibility(View.VISIBLE);
			break;
		}
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Ends the refresh: the header hides and shows the time of this update.
	 */
	public void onRefreshComplete() {
		// This is the only way out of REFRESHING, and until it is called, touches don't move the
		// header.
		state = DONE;
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
		// The text is the txtLastUpdata string followed by the local time of this call.
		lastUpdatedTextView.setText(getResources().getString(R.string.txtLastUpdata) + " " + time);
		changeHeaderViewByState();
	}

	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh();
		}
	}

	/** Measures the header before it is laid out, to know how far to hide it. */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		// the width is left open so that each text measures as one line
		int childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int childHeightSpec;
		// A positive layout height is used exactly. MATCH_PARENT and WRAP_CONTENT are negative
		// constants and fall to UNSPECIFIED, so the header takes the height its content needs.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}
}
