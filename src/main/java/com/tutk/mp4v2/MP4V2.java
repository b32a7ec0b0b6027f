/*
 * Wraps a native recorder from the LocalRecord library that writes audio and video data into the
 * file named in Open through one integer handle. Open must run first because it stores that
 * handle. The track setters, both writers, the timestamp getters and Close each pass the handle to
 * their native counterpart. The two write methods are synchronized on the instance, so audio and
 * video writes from different threads never enter the native code at the same time.
 */
package com.tutk.mp4v2;

public class MP4V2 {
	static {
		try {
			System.loadLibrary("LocalRecord");
		}catch ( UnsatisfiedLinkError ulke ) {
			// A load failure is only printed here, and any later call to a native method then
			// throws UnsatisfiedLinkError.
			ulke.printStackTrace();
		}
	}

	private int handle;

	/************************************************ Public method **************************************************************/
	/*
	 * 功能：打开文件。
	 * 参数：fileName 文件名称。
	 * 返回值：无
	 */
	public void Open(String fileName) {
		handle = nativeOpen(fileName);
	}

	/*
	 * 功能：设置音频轨道。
	 * 注意：必须调用完Open函数之后。
	 * 返回值：无
	 */
	public void SetAudioTrack(int channel, int sampleRate) {
		nativeSetAudioTrack(handle, channel, sampleRate);
	}

	/*
	 * 功能：设置视频轨道。
	 * 注意：必须调用完Open函数之后。
	 * 返回值：无
	 */
	public void SetVideoTrack(int timeScale, int frame_interval) {
		nativeSetVideoTrack(handle, timeScale, frame_interval);
	}
	
	/*
	 * 功能：写入音频数据。
	 * 返回值：无
	 */
	public synchronized void WriteAudio(byte[] data, int data_len, int duration_tick) {
		// This method shares the instance lock with WriteVideo, so a call to either one waits
		// until the other's native write returns.
		nativeWriteH264Audio(handle, data, data_len, duration_tick);
	}

	/*
	 * 功能：写入H264视频数据。
	 * 返回值：无
	 */
	public synchronized void WriteVideo(byte[] data, int data_len, int duration_tick) {
		nativeWriteH264Video(handle, data, data_len, duration_tick);
	}

	/*
	 * 功能：关闭文件句柄。
	 * 参数：无
	 * 返回值：无
	 */
	public void Close() {
		nativeClose(handle);
	}
	
	/*
	 * 功能：取得audio time stamp。
	 * 注意：该函数在呼叫Open後可以呼叫.
	 * 参数：无
	 * 返回值：audio time stamp
	 */
	public long GetAudioTimeStamp() {
		return nativeGetAudioTimeStamp(handle);
	}
	
	/*
	 * 功能：取得video time stamp。
	 * 注意：该函数在呼叫Open後可以呼叫.
	 * 参数：无
	 * 返回值：video time stamp
	 */
	public long GetVideoTimeStamp() {
		return nativeGetVideoTimeStamp(handle);
	}
	/************************************************ Private method **************************************************************/
	private native int nativeOpen(String fileName);
	private native boolean nativeSetAudioTrack(int handle, int channel, int sampleRate);
	private native boolean nativeSetVideoTrack(int handle, int timeScale, int frame_interval);
	private native void nativeWriteH264Audio(int handle, byte[] pBuffer, int dataSize, int duration_tick);
	private native void nativeWriteH264Video(int handle, byte[] pBuffer, int dataSize, int duration_tick);
	private native void nativeClose(int handle);
	private native long nativeGetAudioTimeStamp(int handle);
	private native long nativeGetVideoTimeStamp(int handle);
}
