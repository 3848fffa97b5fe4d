package com.drasatro.print.core;

import com.drasatro.print.data.MXPrintData;

/**
 * Supplies and prints the queued jobs of each printer for MXPrintManager.
 */
public interface MXPrintWorker {
	/**
	 * The next job for this printer, or null when its queue is drained.
	 */
	MXPrintData nextPrintCacheData(String ip);

	boolean printData(String ip, MXPrintData data);

	void onPrintResult(boolean success, Object attachment);
}
