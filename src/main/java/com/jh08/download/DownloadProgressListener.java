/*
 * Callback that receives a download size as an int.
 */
package com.jh08.download;

public interface DownloadProgressListener {
	public void onDownloadSize(int size);
}
