/*
 * Stand-in for the camera maker's SDK (com.tutk.IOTC, not served), written from the app's callers.
 * A Camera reaches a stand-in device (CameraDevice, described in the data file it reads) instead of
 * a P2P network: connect/start check the UID and password, each ioctrl is answered by the device,
 * startShow sends generated frames, and the download calls write small files. Every callback goes
 * to the registered listeners on this Camera's own background thread, in order, as a real SDK
 * delivers them off the main thread.
 */
package com.tutk.IOTC;

import android.graphics.Bitmap;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class Camera {

	public static final int DEFAULT_AV_CHANNEL = 0;

	public static final int CONNECTION_STATE_CONNECTING = 1;
	public static final int CONNECTION_STATE_CONNECTED = 2;
	public static final int CONNECTION_STATE_DISCONNECTED = 3;
	public static final int CONNECTION_STATE_UNKNOWN_DEVICE = 4;
	public static final int CONNECTION_STATE_WRONG_PASSWORD = 5;
	public static final int CONNECTION_STATE_TIMEOUT = 6;

	/** Channel info codes of a record download: progress (offset in the channel argument), done, failed. */
	private static final int DOWNLOAD_PROGRESS = 10000;
	private static final int DOWNLOAD_DONE = 10001;
	private static final int DOWNLOAD_FAILED = 10002;

	/** What start() leaves in gettempAvIndex() when the password is refused. */
	private static final int AV_ER_WRONG_VIEWACCorPWD = -20009;

	private static final int FRAME_INTERVAL_MS = 100;

	private static int sNextSid = 0;

	public boolean mEnableDither = false;

	private final List<IRegisterIOTCListener> mListeners = new CopyOnWriteArrayList<IRegisterIOTCListener>();
	private final Set<Integer> mChannels = ConcurrentHashMap.newKeySet();
	private final Map<Integer, ScheduledFuture<?>> mShows = new ConcurrentHashMap<Integer, ScheduledFuture<?>>();
	private final Map<Integer, Bitmap> mLastFrames = new ConcurrentHashMap<Integer, Bitmap>();
	private final Map<Integer, Download> mDownloads = new ConcurrentHashMap<Integer, Download>();
	private ExecutorService mCallbacks;
	private ScheduledExecutorService mTimers;

	private volatile CameraDevice mDevice;
	private volatile boolean mSessionConnected;
	private volatile int mSid = -1;
	private volatile int mTempAvIndex = -1;
	private volatile int mFramesPerSec;

	private static final ThreadFactory DAEMONS = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "camera-standin");
			t.setDaemon(true);
			return t;
		}
	};

	public Camera() {
	}

	private synchronized ExecutorService callbacks() {
		if (mCallbacks == null) {
			mCallbacks = Executors.newSingleThreadExecutor(DAEMONS);
		}
		return mCallbacks;
	}

	private synchronized ScheduledExecutorService timers() {
		if (mTimers == null) {
			mTimers = Executors.newScheduledThreadPool(1, DAEMONS);
		}
		return mTimers;
	}

	public boolean registerIOTCListener(IRegisterIOTCListener listener) {
		if (listener == null || mListeners.contains(listener)) {
			return false;
		}
		mListeners.add(listener);
		return true;
	}

	public boolean unregisterIOTCListener(IRegisterIOTCListener listener) {
		return mListeners.remove(listener);
	}

	public void connect(String uid) {
		connect(uid, null);
	}

	/**
	 * Opens the session to the device with this UID: CONNECTING, then CONNECTED; an unknown UID
	 * reports UNKNOWN_DEVICE, a camera marked offline TIMEOUT, a wrong password (when given)
	 * WRONG_PASSWORD. An open session to the same UID is kept as it is.
	 */
	public void connect(final String uid, final String password) {
		if (mSessionConnected && mDevice != null && mDevice.uid.equalsIgnoreCase(uid)) {
			return;
		}
		post(new Runnable() {
			@Override
			public void run() {
				if (mSessionConnected && mDevice != null && mDevice.uid.equalsIgnoreCase(uid)) {
					return;
				}
				fireSessionInfo(CONNECTION_STATE_CONNECTING);
				CameraDevice device = CameraDevice.find(uid);
				if (device == null) {
					mSessionConnected = false;
					mDevice = null;
					fireSessionInfo(CONNECTION_STATE_UNKNOWN_DEVICE);
					return;
				}
				if (!device.isOnline()) {
					mSessionConnected = false;
					mDevice = null;
					fireSessionInfo(CONNECTION_STATE_TIMEOUT);
					return;
				}
				if (password != null && !device.checkPassword(password)) {
					mSessionConnected = false;
					mTempAvIndex = AV_ER_WRONG_VIEWACCorPWD;
					fireSessionInfo(CONNECTION_STATE_WRONG_PASSWORD);
					return;
				}
				mDevice = device;
				mSid = nextSid();
				mSessionConnected = true;
				fireSessionInfo(CONNECTION_STATE_CONNECTED);
			}
		});
	}

	private static synchronized int nextSid() {
		return sNextSid++;
	}

	public void disconnect() {
		for (Integer ch : mChannels) {
			stop(ch);
		}
		mSessionConnected = false;
		mDevice = null;
		mSid = -1;
		mTempAvIndex = -1;
	}

	/**
	 * Opens an AV channel with the view account and password: CONNECTED on the channel, or
	 * WRONG_PASSWORD (session info and channel info) with gettempAvIndex() -20009. The account and
	 * password "restore_default" make the camera reset itself to its factory state instead.
	 */
	public void start(final int avChannel, final String viewAccount, final String viewPassword) {
		post(new Runnable() {
			@Override
			public void run() {
				CameraDevice device = mDevice;
				if (!mSessionConnected || device == null || mChannels.contains(avChannel)) {
					return;
				}
				if (device.restoreIfAsked(viewAccount, viewPassword)) {
					return;
				}
				if (!device.checkPassword(viewPassword)) {
					mTempAvIndex = AV_ER_WRONG_VIEWACCorPWD;
					fireSessionInfo(CONNECTION_STATE_WRONG_PASSWORD);
					fireChannelInfo(avChannel, CONNECTION_STATE_WRONG_PASSWORD);
					return;
				}
				// Only CONNECTED is reported on the channel here. The SDK's start thread first
				// reports CONNECTING on the channel, and only then tries the view account on the
				// device.
				mTempAvIndex = avChannel;
				mChannels.add(avChannel);
				fireChannelInfo(avChannel, CONNECTION_STATE_CONNECTED);
			}
		});
	}

	/** Closes an AV channel; a record download on it stops (stopDownLoadRecord still tells its offset). */
	public void stop(int avChannel) {
		stopShow(avChannel);
		Download d = mDownloads.get(avChannel);
		if (d != null) {
			d.future.cancel(false);
		}
		mChannels.remove(avChannel);
		CameraDevice device = mDevice;
		if (device != null && avChannel != DEFAULT_AV_CHANNEL) {
			device.release(avChannel);
		}
	}

	public boolean isSessionConnected() {
		return mSessionConnected;
	}

	public boolean isChannelConnected(int avChannel) {
		return mSessionConnected && mChannels.contains(avChannel);
	}

	public int gettempAvIndex() {
		return mTempAvIndex;
	}

	/** 0 = P2P, 1 = relay, 2 = LAN; the stand-in device is reached as on the LAN. */
	public int getSessionMode() {
		return mSessionConnected ? 2 : -1;
	}

	public int getMSID() {
		return mSid;
	}

	public int getRecvFrmPreSec() {
		return mFramesPerSec;
	}

	public int getDispFrmPreSec() {
		return mFramesPerSec;
	}

	public int getbResend() {
		return 0;
	}

	/**
	 * Sends an ioctrl to the device. The device's replies, if it has any for this type, come back
	 * through receiveIOCtrlData on the listener thread. Nothing is sent without an open session.
	 */
	public void sendIOCtrl(final int avChannel, final int type, final byte[] data) {
		final byte[] copy = data == null ? new byte[0] : data.clone();
		post(new Runnable() {
			@Override
			public void run() {
				CameraDevice device = mDevice;
				// Here an ioctrl goes out whenever a session is open, even on a channel start()
				// never opened. The SDK's sendIOCtrl only queues it on an AV channel that start()
				// created, and drops it otherwise.
				if (!mSessionConnected || device == null) {
					return;
				}
				for (CameraDevice.Reply r : device.answer(type, copy)) {
					deliver(avChannel, r);
				}
			}
		});
	}

	private void deliver(final int avChannel, final CameraDevice.Reply r) {
		Runnable send = new Runnable() {
			@Override
			public void run() {
				if (!mSessionConnected) {
					return;
				}
				for (IRegisterIOTCListener l : mListeners) {
					l.receiveIOCtrlData(Camera.this, avChannel, r.type, r.data.clone());
				}
			}
		};
		if (r.delayMs <= 0) {
			send.run();
		} else {
			final Runnable later = send;
			timers().schedule(new Runnable() {
				@Override
				public void run() {
					post(later);
				}
			}, r.delayMs, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Starts sending generated frames of this channel to the listeners (and an attached Monitor);
	 * the live channel (0) first tells its recording timeline (2198).
	 */
	public void startShow(final int avChannel, boolean avNoClearBuf, boolean runSoftwareDecode) {
		if (mShows.containsKey(avChannel)) {
			return;
		}
		final long started = System.currentTimeMillis();
		ScheduledFuture<?> f = timers().scheduleAtFixedRate(new Runnable() {
			int count;

			@Override
			public void run() {
				final CameraDevice device = mDevice;
				if (!isChannelConnected(avChannel) || device == null || device.isPaused(avChannel)) {
					return;
				}
				final Bitmap frame = device.frame(avChannel, System.currentTimeMillis() - started);
				mLastFrames.put(avChannel, frame);
				count++;
				mFramesPerSec = 1000 / FRAME_INTERVAL_MS;
				final int n = count;
				post(new Runnable() {
					@Override
					public void run() {
						for (IRegisterIOTCListener l : mListeners) {
							l.receiveFrameData(Camera.this, avChannel, frame);
							if (n % (1000 / FRAME_INTERVAL_MS) == 0) {
								l.receiveFrameInfo(Camera.this, avChannel,
										frame.getByteCount() * 8L / 1024 * (1000 / FRAME_INTERVAL_MS),
										1000 / FRAME_INTERVAL_MS, 1, n, 0);
							}
						}
					}
				});
			}
		}, 0, FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
		mShows.put(avChannel, f);
		if (avChannel == DEFAULT_AV_CHANNEL) {
			// the live stream starts with the camera's recording timeline
			post(new Runnable() {
				@Override
				public void run() {
					CameraDevice device = mDevice;
					if (device != null && mSessionConnected) {
						deliver(DEFAULT_AV_CHANNEL, new CameraDevice.Reply(2198, device.timeline(), 0));
					}
				}
			});
		}
	}

	public void stopShow(int avChannel) {
		ScheduledFuture<?> f = mShows.remove(avChannel);
		if (f != null) {
			f.cancel(false);
		}
		if (mShows.isEmpty()) {
			mFramesPerSec = 0;
		}
	}

	/** The last frame shown on this channel, or null before the first. */
	public Bitmap Snapshot(int avChannel) {
		Bitmap b = mLastFrames.get(avChannel);
		return b == null ? null : b.copy(Bitmap.Config.ARGB_8888, false);
	}

	/* Audio: the stand-in device has no sound; these only keep the calls valid. */
	public void startListening(int avChannel) {
	}

	/**
	 * These calls are empty here. In the SDK, startListening starts receiving and playing the
	 * camera's audio on the channel, and startSpeaking starts sending the microphone's sound to
	 * it.
	 */
	public void stopListening(int avChannel) {
	}

	public void startSpeaking(int avChannel) {
	}

	public void stopSpeaking(int avChannel) {
	}

	/**
	 * Writes the thumbnails the device offered on this channel (after a 2133 request) into dir,
	 * named as the app looks them up ("<index>_<yyyyMMddHHmmss>.jpg"); the device then tells the
	 * end of the transfer with a 2134 carrying command 7 and the channel.
	 */
	public void startDownLoadThumbnail(final int avChannel, final String dir) {
		post(new Runnable() {
			@Override
			public void run() {
				CameraDevice device = mDevice;
				if (device != null && isChannelConnected(avChannel)) {
					CameraDevice.Reply done = device.writeThumbnails(avChannel, dir);
					if (done != null) {
						deliver(DEFAULT_AV_CHANNEL, done);
					}
				}
			}
		});
	}

	public void stopDownLoadThumbnail(int avChannel) {
	}

	/**
	 * Writes the record the device opened on this channel (after a 794 request) into file, from
	 * offset on, in steps reported as receiveChannelInfo(camera, offset, 10000), then 10001 when
	 * done or 10002 when it fails.
	 */
	public void startDownLoadRecord(final int avChannel, final String file, boolean append, int offset) {
		final CameraDevice device = mDevice;
		if (device == null || mDownloads.containsKey(avChannel)) {
			return;
		}
		Download d = new Download(device, avChannel, file, offset);
		mDownloads.put(avChannel, d);
		d.future = timers().scheduleAtFixedRate(d, 50, 50, TimeUnit.MILLISECONDS);
	}

	/** Stops a record download; returns the offset reached, -1 if none ran. */
	public int stopDownLoadRecord(int avChannel) {
		Download d = mDownloads.remove(avChannel);
		if (d == null) {
			return -1;
		}
		d.future.cancel(false);
		return d.offset;
	}

	/** The cameras of the stand-in's data file, as a LAN search finds them. */
	public static st_LanSearchInfo[] SearchLAN() {
		return CameraDevice.searchLan();
	}

	void post(Runnable r) {
		callbacks().execute(r);
	}

	void fireSessionInfo(int state) {
		for (IRegisterIOTCListener l : mListeners) {
			l.receiveSessionInfo(this, state);
		}
	}

	void fireChannelInfo(int avChannel, int state) {
		for (IRegisterIOTCListener l : mListeners) {
			l.receiveChannelInfo(this, avChannel, state);
		}
	}

	/** One record download: copies the device's record in chunks, reporting the offset. */
	private class Download implements Runnable {
		final CameraDevice device;
		final int channel;
		final String file;
		volatile int offset;
		ScheduledFuture<?> future;
		byte[] record;
		int waits;

		Download(CameraDevice device, int channel, String file, int offset) {
			this.device = device;
			this.channel = channel;
			this.file = file;
			this.offset = Math.max(0, offset);
		}

		@Override
		public void run() {
			if (record == null) {
				record = device.openedRecord(channel);
			}
			if (!isChannelConnected(channel) && waits++ < 40) {
				return; // the channel's start() may still be on its way
			}
			if (record == null || !isChannelConnected(channel)) {
				finish(DOWNLOAD_FAILED);
				return;
			}
			int n = Math.min(record.length - offset, Math.max(1, record.length / 10));
			try {
				if (n > 0) {
					CameraDevice.appendTo(file, record, offset, n, offset == 0);
					offset += n;
				}
			} catch (java.io.IOException e) {
				finish(DOWNLOAD_FAILED);
				return;
			}
			final int at = offset;
			if (at >= record.length) {
				finish(DOWNLOAD_DONE);
			} else {
				post(new Runnable() {
					@Override
					public void run() {
						fireChannelInfo(at, DOWNLOAD_PROGRESS);
					}
				});
			}
		}

		private void finish(final int code) {
			future.cancel(false);
			final int at = offset;
			post(new Runnable() {
				@Override
				public void run() {
					fireChannelInfo(at, code);
				}
			});
		}
	}
}
