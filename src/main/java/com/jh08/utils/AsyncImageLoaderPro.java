/*
 * Keeps decoded thumbnails in a memory cache sized to an eighth of the heap and decodes misses on
 * two worker threads. A miss returns null at once. When decoding finishes, the bitmap is cached
 * and the ImageView is updated on the main thread. Callers must set the view's tag to the path
 * before calling, because a recycled view whose tag now differs is left alone.
 */
package com.jh08.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads thumbnails of image files off the main thread. loadImage returns a cached bitmap at once;
 * otherwise it decodes the file in the background and sets the result on the ImageView, if the
 * view's tag still names that file.
 */
public class AsyncImageLoaderPro {

	private static final int THUMB_SIZE = 256;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(2);
	private final LruCache<String, Bitmap> mCache;

	public AsyncImageLoaderPro(Context context) {
		// Cache capacity is in KB, matching sizeOf. With a 256 MB heap it holds 32768 KB of
		// bitmaps.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		mCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount() / 1024;
			}
		};
	}

	public Bitmap loadImage(final ImageView imageView, final String path) {
		if (path == null) {
			return null;
		}
		Bitmap cached = mCache.get(path);
		if (cached != null) {
			return cached;
		}
		// Two requests for the same uncached path both decode it, and the later put replaces the
		// earlier bitmap.
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decodeThumbnail(path);
				if (bitmap == null) {
					return;
				}
				mCache.put(path, bitmap);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (imageView != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
		return null;
	}

	private Bitmap decodeThumbnail(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		// Doubles the sample while both halved sides stay at least 256. A 2000×1500 image gives
		// sample 4 and decodes to 500×375. Any side under 512 keeps sample 1.
		while (opts.outWidth / (sample * 2) >= THUMB_SIZE && opts.outHeight / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, opts);
	}
}
