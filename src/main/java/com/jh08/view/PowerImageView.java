package com.jh08.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.jh08.oem_11.activity.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An ImageView that plays its android:src when that is a GIF. With auto_play the animation loops
 * from the start; without it the first frame is shown and a tap plays the animation once. Any
 * other picture is shown as a plain ImageView would.
 */
public class PowerImageView extends ImageView implements View.OnClickListener {
	private Movie mMovie;
	private boolean isAutoPlay;
	private boolean isPlaying;
	private long mMovieStart;

	public PowerImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PowerImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
		isAutoPlay = a.getBoolean(R.styleable.PowerImageView_auto_play, false);
		a.recycle();
		int resourceId = attrs == null ? 0 : attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
		if (resourceId != 0) {
			mMovie = decodeMovie(context, resourceId);
		}
		if (mMovie != null) {
			isPlaying = isAutoPlay;
			if (!isAutoPlay) {
				setOnClickListener(this);
			}
		}
	}

	/** The resource as a Movie, or null when it is not an animated GIF. */
	private static Movie decodeMovie(Context context, int resourceId) {
		InputStream is = null;
		try {
			is = context.getResources().openRawResource(resourceId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			byte[] data = out.toByteArray();
			if (data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
				return null;
			}
			Movie movie = Movie.decodeByteArray(data, 0, data.length);
			if (movie == null || movie.duration() <= 0) {
				return null;
			}
			return movie;
		} catch (Exception e) {
			return null;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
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
		if (!isAutoPlay && elapsed >= duration) {
			// a tapped animation plays once and stops on its first frame
			isPlaying = false;
			mMovie.setTime(0);
			mMovie.draw(canvas, left, top);
			return;
		}
		mMovie.setTime((int) (elapsed % duration));
		mMovie.draw(canvas, left, top);
		postInvalidateOnAnimation();
	}
}
