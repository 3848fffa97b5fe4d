package com.drasatro.http.listener;

import java.io.File;

/**
 * Follows a file download, which ends with onComplete, onStop (failed) or onCancel.
 */
public interface MixunReadFileListener {
	/**
	 * Bytes per second over the last interval.
	 */
	void speedListen(long bytesPerSecond);

	void onStop();

	/**
	 * @param totalSize the announced length, -1 when unknown
	 */
	void onReading(long totalSize, long currentSize);

	void onComplete(File file);

	void onCancel();
}
