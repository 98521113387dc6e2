package com.belsaro.android.lib.io;

/**
 * Told before each segment of a split upload goes out.
 */
public interface HttpSplitMultipartRequestListener {
	public void onSendProgress(String fileName, int bytesWritten, int bytesTotal);
}
