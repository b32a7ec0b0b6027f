/*
 * setGifImage bumps a generation counter and clears the current picture, decoding a cover straight
 * away in COVER mode. It then reads and decodes the resource on a new thread and posts the result
 * to the main looper, where the result is applied only if no newer setGifImage has run. onMeasure
 * sizes the view from the fixed dimension if one is set, otherwise from the movie, otherwise from
 * the cover. onDraw plays the Movie by elapsed uptime modulo its duration and requests the next
 * frame while the view is visible; without a movie it stretches the still bitmap over the content
 * area.
 */
package com.jh08.gif;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Plays a GIF resource in a loop. The GIF is decoded on a worker thread; what shows while it
 * decodes depends on the GifImageType. A resource that is a still picture is shown as it is.
 * setShowDimension fixes the size the picture is drawn at (and the view's own size).
 */
public class GifView extends View {

	/** What the view shows while the GIF is being decoded. */
	public enum GifImageType {
		/** Nothing until the animation is decoded, then it plays. */
		SYNC_DECODER,
		/** The first frame as a cover until the animation is decoded, then it plays. */
		COVER
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private GifImageType mImageType = GifImageType.SYNC_DECODER;
	private int mShowWidth = -1;
	private int mShowHeight = -1;
	private Rect mRect = new Rect();

	/** Bumped by each setGifImage, so a decode that finishes late for an older image is dropped. */
	private int mGeneration = 0;
	private Movie mMovie;
	private Bitmap mCover;
	private long mMovieStart;

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Starts showing the GIF (or still picture) of a drawable or raw resource.
	 */
	public void setGifImage(final int resId) {
		// setGifImage calls invalidate, so it runs on the UI thread, the same thread that compares
		// mGeneration in the posted runnable; the plain int therefore needs no lock.
		final int generation = ++mGeneration;
		// Clearing the fields first keeps the old picture from being drawn while the new one
		// decodes.
		mMovie = null;
		mCover = null;
		mMovieStart = 0;
		if (mImageType == GifImageType.COVER) {
			// BitmapFactory decodes only the first frame of a GIF
			mCover = BitmapFactory.decodeResource(getResources(), resId);
		}
		invalidate();
		new Thread("GifView decoder") {
			@Override
			public void run() {
				final byte[] data = readResource(getResources(), resId);
				final Movie movie = decodeMovie(data);
				// The data is decoded as a still picture only when it is not an animated GIF; a
				// one-frame GIF fails decodeMovie's duration check and ends up here.
				final Bitmap still = movie == null && data != null
						? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A newer setGifImage has changed mGeneration, so this late result is
						// dropped. Example: calls for A and then B get generations 1 and 2; if A's
						// decode finishes last, 1 != 2 and A is ignored.
						if (generation != mGeneration) {
							return;
						}
						mMovie = movie;
						mMovieStart = 0;
						if (movie != null) {
							// If both decodes failed, mCover is left as it was: the COVER-mode
							// first frame, or null.
							mCover = null;
						} else if (still != null) {
							mCover = still;
						}
						// requestLayout is needed because the decoded picture's own size can
						// differ from what onMeasure used before.
						requestLayout();
						invalidate();
					}
				});
			}
		}.start();
	}

	/**
	 * Draws the picture scaled to width x height pixels; the view takes that size too.
	 */
	public void setShowDimension(int width, int height) {
		// Zero or negative values are ignored, which keeps the previous size or the picture's own
		// size.
		if (width > 0 && height > 0) {
			mShowWidth = width;
			mShowHeight = height;
			requestLayout();
			invalidate();
		}
	}

	/**
	 * Sets what is shown while the next setGifImage decodes.
	 */
	public void setGifImageType(GifImageType type) {
		if (type != null) {
			mImageType = type;
		}
	}

	/** The bytes of a drawable or raw resource, or null where it can't be read. */
	public static byte[] readResource(Resources res, int resId) {
		InputStream is = null;
		try {
			is = res.openRawResource(resId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = is.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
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

	/** The data as a Movie, or null unless it is a GIF with more than a still frame. */
	public static Movie decodeMovie(byte[] data) {
		// Checks the "GIF" signature before handing the bytes to Movie; a GIF header is 6 bytes
		// long.
		if (data == null || data.length < 6 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
			return null;
		}
		try {
			Movie movie = Movie.decodeByteArray(data, 0, data.length);
			// A Movie with no duration is a still picture or unusable. onDraw takes the time
			// modulo the duration, so the duration must be positive.
			if (movie == null || movie.width() <= 0 || movie.height() <= 0 || movie.duration() <= 0) {
				return null;
			}
			return movie;
		} catch (Throwable e) {
			return null;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w;
		int h;
		if (mShowWidth > 0) {
			w = mShowWidth;
			h = mShowHeight;
		} else if (mMovie != null) {
			w = mMovie.width();
			h = mMovie.height();
		} else if (mCover != null) {
			w = mCover.getWidth();
			h = mCover.getHeight();
		} else {
			// Before anything has loaded, the view measures 1x1 so that it still takes part in
			// layout.
			w = 1;
			h = 1;
		}
		w += getPaddingLeft() + getPaddingRight();
		h += getPaddingTop() + getPaddingBottom();
		// resolveSize applies the parent's EXACTLY and AT_MOST limits. Example: a 200x100 picture
		// with 10 px padding on every side asks for 220x120.
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int left = getPaddingLeft();
		int top = getPaddingTop();
		int width = mShowWidth > 0 ? mShowWidth : getWidth() - left - getPaddingRight();
		int height = mShowHeight > 0 ? mShowHeight : getHeight() - top - getPaddingBottom();
		if (mMovie != null) {
			long now = SystemClock.uptimeMillis();
			if (mMovieStart == 0) {
				mMovieStart = now;
			}
			// The clock starts at the first frame drawn. Example: with a duration of 1000 ms, 2500
			// ms after the first frame the time is 500, halfway through the loop.
			mMovie.setTime((int) ((now - mMovieStart) % mMovie.duration()));
			canvas.save();
			canvas.translate(left, top);
			// Scales the movie to the drawing size. Example: a 100x50 show size and a 200x200
			// movie give scale factors of 0.5 and 0.25.
			canvas.scale(width / (float) mMovie.width(), height / (float) mMovie.height());
			mMovie.draw(canvas, 0, 0);
			canvas.restore();
			if (getVisibility() == VISIBLE) {
				// Schedules the next frame. A view that is not visible stops the loop until
				// something invalidates it again.
				postInvalidateOnAnimation();
			}
		} else if (mCover != null) {
			mRect.set(left, top, left + width, top + height);
			// A null source rectangle draws the whole bitmap scaled into mRect.
			canvas.drawBitmap(mCover, null, mRect, null);
		}
	}
}
