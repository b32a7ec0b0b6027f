/*
 * Decodes the src resource into a Movie and, when that succeeds, takes over measuring and drawing;
 * otherwise every method falls back to ImageView. isPlaying and mMovieStart tie a tap to onDraw:
 * the tap marks the start as unset, the next draw stamps the current time, and later frames take
 * the movie position from the elapsed time.
 */
package com.jh08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jh08.gif.GifView;
import com.jh08.oem_11.activity.R;

/**
 * An ImageView that plays its android:src when that is a GIF. With auto_play the animation loops
 * from the start; without it the first frame is shown and a tap plays the animation once. Any
 * other picture is shown as a plain ImageView would.
 */
public class PowerImageView extends ImageView implements View.OnClickListener {
	private Movie mMovie;
	private boolean isAutoPlay;
	private boolean isPlaying;
	/**
	 * 0 means not yet started; onDraw replaces it with the time of the first playing frame.
	 */
	private long mMovieStart;

	public PowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
		isAutoPlay = a.getBoolean(R.styleable.PowerImageView_auto_play, false);
		a.recycle();
		// src is read from the raw attributes because the resource id is needed to decode the GIF,
		// not just the drawable ImageView makes of it.
		int resourceId = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (resourceId != 0) {
			mMovie = GifView.decodeMovie(GifView.readResource(context.getResources(), resourceId));
		}
		if (mMovie != null) {
			isPlaying = isAutoPlay;
			if (!isAutoPlay) {
				// The tap listener is set only for a GIF without auto-play.
				setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Taps while already playing are ignored, so a replay starts only after the previous one
		// has ended.
		if (v.getId() == getId() && !isPlaying) {
			isPlaying = true;
			mMovieStart = 0;
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (mMovie != null) {
			// The view asks for the GIF's own size, limited by the parent's spec.
			setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
					resolveSize(mMovie.height(), heightMeasureSpec));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null) {
			super.onDraw(canvas);
			return;
		}
		// The frame is centred; a view smaller than the GIF makes left or top negative and crops
		// the edges.
		float left = (getWidth() - mMovie.width()) / 2f;
		float top = (getHeight() - mMovie.height()) / 2f;
		if (!isPlaying) {
			mMovie.setTime(0);
			mMovie.draw(canvas, left, top);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		int duration = mMovie.duration();
		long elapsed = now - mMovieStart;
		// Example: a 1200 ms GIF first drawn as playing at time t shows frames until t+1200, then
		// returns to frame 0 and posts no further redraws.
		if (!isAutoPlay && elapsed >= duration) {
			// a tapped animation plays once and stops on its first frame
			isPlaying = false;
			mMovie.setTime(0);
			mMovie.draw(canvas, left, top);
			return;
		}
		// A zero duration would make the modulo divide by zero, so such a movie stays on frame 0.
		mMovie.setTime(duration == 0 ? 0 : (int) (elapsed % duration));
		mMovie.draw(canvas, left, top);
		// Posting the next frame keeps the animation going only while it plays.
		postInvalidateOnAnimation();
	}
}
