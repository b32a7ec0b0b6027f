/*
 * Wraps a native encoder from the fdk_aac library. init stores the integer handle that
 * nativeInitial returns, Encode passes that handle with each buffer, and release frees it.
 */
package com.tutk.fdk;

public class AACEnc {
	static {
		try {
			System.loadLibrary("fdk_aac");
		}catch ( UnsatisfiedLinkError ulke ) {
			
		}
	}
	
	private int handle;
		
	public int Encode(byte[] input, int input_size, byte[] output)
	{
		// A handle of -1 marks a failed init, and Encode then returns -1 without calling native
		// code.
		if ( handle != -1 ) {
			return nativeEncode(handle, input, input_size, output);
		}
		
		return -1;
	}
	
	private native int nativeInitial(int sample_rate, int ch_count);
	
	private native void nativeDeInitial(int handle);
	
	private native int nativeEncode(int handle, byte[] input, int input_size, byte[] output);
	
	public boolean init(int sample_rate, int ch_count) {
		handle = nativeInitial(sample_rate, ch_count);
		return !(handle == -1);
	}
	
	public void release() {
		if ( handle != -1 ) {
			nativeDeInitial(handle);
		}
	}
}
