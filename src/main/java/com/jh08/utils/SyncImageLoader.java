/*
 * Loads images from file paths on background threads and hands each result, or an error, back to a
 * listener through a Handler. loadImage starts a thread that waits on a shared lock while loading
 * is paused, then reuses a cached drawable or decodes the file at a quarter of each dimension, and
 * posts a runnable carrying the request's position. lock, unlock, restore and setLoadLimit set the
 * flags and position range each thread reads before loading. stopAllThread interrupts the started
 * threads and withdraws posts not yet run.
 */
package com.jh08.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One thread is started per loadImage call. Each result is posted to the handler in its own
 * runnable that holds the position, drawable and listener of that request.
 */
public class SyncImageLoader {// 异步加载图片
	private ImageThread imageThread;// 线程
	private Object lock = new Object();// 锁
	/**
	 * Read by worker threads and by posted runnables; false makes new threads block in run and
	 * makes loadedRunnable drop its drawable.
	 */
	private boolean mAllowLoad = true;// 是否允许加载
	/**
	 * Cleared by lock and set by restore; while true, a thread loads its image whatever its
	 * position.
	 */
	private boolean firstLoad = true;
	/**
	 * Inclusive range of positions a thread loads once firstLoad is false; both limits start at 0,
	 * so only position 0 qualifies until setLoadLimit is called.
	 */
	private int mStartLoadLimit = 0;
	private int mStopLoadLimit = 0;
	/**
	 * Created without a Looper argument, so it binds to the Looper of the thread that constructs
	 * this loader, and listener callbacks run on that thread.
	 */
	final Handler handler = new Handler();
	/**
	 * Keyed by file path; soft references can be cleared under memory pressure, after which the
	 * file is decoded again.
	 */
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();// 缓存到内存中
	private ArrayList<ImageThread> arrayList = new ArrayList<ImageThread>();
	/**
	 * Guarded by its own monitor because worker threads add to it while stopAllThread walks it.
	 */
	private ArrayList<Runnable> arrayList_Run = new ArrayList<Runnable>();
	/**
	 * Last request's arguments; each thread keeps its own copies, so later calls overwrite these
	 * without affecting running threads.
	 */
	private String mImageUrl;
	private Integer position;
	private OnImageLoadListener mListener;

	public interface OnImageLoadListener {// 接口
		public void onImageLoad(Integer t, Drawable drawable);

		public void onError(Integer t);
	}

	/**
	 * 设置允许加载图片的区域，只有位置在开始和结束之间的图片才会加载
	 * 
	 * @param start 开始位置
	 * @param stop 结束位置
	 */
	public void setLoadLimit(int start, int stop) {// 可见控件的开始和结束位置
		// An inverted range is ignored and the old limits stay, e.g. setLoadLimit(8, 3) changes
		// nothing.
		if (start > stop)
			return;
		mStartLoadLimit = start;
		mStopLoadLimit = stop;
	}

	/**
	 * 恢复允许加载图片
	 */
	public void restore() {// 刷新
		// Unlike unlock, no notify is sent, so threads already waiting on lock stay blocked until
		// unlock runs.
		mAllowLoad = true;
		firstLoad = true;
	}

	/**
	 * 禁止加载图片
	 */
	public void lock() {
		mAllowLoad = false;
		firstLoad = false;
	}

	/**
	 * 允许加载图片，并唤醒等待中的线程
	 */
	public void unlock() {
		mAllowLoad = true;
		// notifyAll needs the monitor it signals; it wakes every thread parked in run's
		// lock.wait().
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * 创建加载图片的thread并开始线程，开始后放入arrayList中
	 * 
	 * @param position 图片的位置
	 * @param mImageUrl 图片文件路径
	 * @param mListener 加载结果的回调
	 */
	public void loadImage(Integer position, String mImageUrl,
			OnImageLoadListener mListener) {
		this.mListener = mListener;
		this.mImageUrl = mImageUrl;
		this.position = position;
		imageThread = new ImageThread(this.position, mImageUrl, this.mListener);

		imageThread.start();
		arrayList.add(imageThread);
	}

	public void stopAllThread() {// 停止所有的线程，清理线程和runnable列表
		// Interrupting ends a pending lock.wait() with InterruptedException; a thread already past
		// the wait does not check the flag and runs on.
		for (int i = 0; i < arrayList.size(); i++) {
			if (arrayList.get(i) != null) {
				ImageThread thread = arrayList.get(i);
				thread.interrupt();
			}
		}
		arrayList.clear();
		synchronized (arrayList_Run) {
		for (int i = 0; i < arrayList_Run.size(); i++) {
			if (arrayList_Run.get(i) != null) {
				// Every posted runnable is listed here, and removeCallbacks drops its pending post.
				handler.removeCallbacks(arrayList_Run.get(i));
			}
		}
		arrayList_Run.clear();
		}
	}

	/**
	 * 加载图片的线程，run中调用loadImage
	 */
	public class ImageThread extends Thread {
		Integer position;
		String mImageUrl;
		OnImageLoadListener mListener;

		public ImageThread(Integer position, String mImageUrl,
				OnImageLoadListener mListener) {
			this.mListener = mListener;
			this.mImageUrl = mImageUrl;
			this.position = position;
		}

		@Override
		public void run() {// 线程创建后开始
			synchronized (lock) {// 则需要等待
				// An if, not a loop: after waking, the flag is read again below instead of waiting
				// again.
				if (!mAllowLoad) {// 如果不允许加载
					try {
						lock.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}

			// The two tests are separate, so a position inside the range while firstLoad is set
			// passes both.
			if (mAllowLoad && firstLoad) {// 首次加载
				loadImage(mImageUrl, position, mListener);// 调用loadImage
			}

			if (mAllowLoad && position <= mStopLoadLimit
					&& position >= mStartLoadLimit) {// 在范围内
				loadImage(mImageUrl, position, mListener);// 调用loadImage
			}
		}
	}

	/**
	 * 通过map获得image，获取失败则从文件解码，最终把runnable post到handler并放入arrayList_Run中
	 * 
	 * @param mImageUrl 图片文件路径
	 * @param position 图片的位置
	 * @param mListener 加载结果的回调
	 */
	private void loadImage(String mImageUrl, Integer position,
			OnImageLoadListener mListener) {
		SoftReference<Drawable> mSoftReference;
		// All worker threads share the map, so reads and writes lock on it.
		synchronized (imageCache) {
			mSoftReference = imageCache.get(mImageUrl);
		}
		if (mSoftReference != null) {// 如果图片已经被缓存
			Drawable cached = mSoftReference.get();
			if (cached != null) {
				postTracked(loadedRunnable(position, cached, mListener));
				return;
			}
		}
		try {
			Drawable d = loadImageFromUrl(mImageUrl);
			synchronized (imageCache) {
				// Stored before posting so a later request for the same path can reuse it.
				imageCache.put(mImageUrl, new SoftReference<Drawable>(d));
			}
			postTracked(loadedRunnable(position, d, mListener));
		} catch (IOException e) {
			postTracked(errorRunnable(position, mListener));
			e.printStackTrace();
		}
	}

	private void postTracked(Runnable r) {
		// Posting and recording under one lock keeps stopAllThread from clearing the list between
		// them.
		synchronized (arrayList_Run) {
			handler.post(r);
			arrayList_Run.add(r);
		}
	}

	private Runnable loadedRunnable(final Integer position,
			final Drawable drawable, final OnImageLoadListener mListener) {
		return new Runnable() {
			public void run() {
				// mAllowLoad is read when the runnable runs, so a drawable delivered after lock()
				// is discarded; errorRunnable has no such check.
				if (mAllowLoad && mListener != null) {
					mListener.onImageLoad(position, drawable);
				}
			}
		};
	}

	private Runnable errorRunnable(final Integer position,
			final OnImageLoadListener mListener) {
		return new Runnable() {
			public void run() {
				if (mListener != null) {
					mListener.onError(position);
				}
			}
		};
	}

	/**
	 * 从文件解码照片，缩小为原来的1/4
	 * 
	 * @param url 图片文件路径
	 * @return 解码后的图像
	 * @throws IOException
	 */
	public static Drawable loadImageFromUrl(String url) throws IOException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// Each dimension is divided by 4, e.g. a 2000x1600 file decodes to 500x400.
		opt.inSampleSize = 4;
		Bitmap bmp = BitmapFactory.decodeFile(url, opt);
		// A null result, from a missing or undecodable file, becomes an IOException and so an
		// onError callback.
		if (bmp == null) {
			throw new IOException("Unable to decode image file");
		}
		Drawable d = new BitmapDrawable(bmp);
		return d;
	}

	private Drawable decodeFile(String mImageUrl, Context mContext) {
		File f;
		FileInputStream fis;
		BitmapFactory.Options o;
		Drawable mdDrawable = null;
		try {
			// decode image size
			f = new File(mImageUrl);
			o = new BitmapFactory.Options();
			// Only outWidth and outHeight are filled; no pixels are decoded.
			o.inJustDecodeBounds = true;
			fis = new FileInputStream(f);
			BitmapFactory.decodeStream(fis, null, o);

			// Find the correct scale value. It should be the power of 2.
			final int REQUIRED_SIZE = 400;

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Doubles the scale while halving again keeps both sides at least 400, e.g. 1920x1080:
			// 960x540 passes, 480x270 fails, so scale is 2 and the bitmap is 960x540.
			while (true) {
				if (width_tmp / scale / 2 < REQUIRED_SIZE
						|| height_tmp / scale / 2 < REQUIRED_SIZE) {
					break;
				}
				scale *= 2;
			}

			// decode with inSampleSize
			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;
			// The first stream was consumed by the bounds pass, so a fresh one is opened.
			fis = new FileInputStream(f);
			Bitmap bmp = BitmapFactory.decodeStream(fis, null, o2);
			ImageView img = new ImageView(mContext);
			img.setImageBitmap(bmp);
			mdDrawable = img.getDrawable();
		} catch (FileNotFoundException e) {
		}
		return mdDrawable;
	}
}
