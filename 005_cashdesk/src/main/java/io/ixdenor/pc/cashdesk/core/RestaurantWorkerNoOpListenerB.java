package io.ixdenor.pc.cashdesk.core;

import com.drasatro.http.listener.MixunWebReadListener;

/**
 * Both callbacks do nothing, so any response given to this listener is discarded.
 */
class RestaurantWorkerNoOpListenerB implements MixunWebReadListener {
	final RestaurantWorker worker;

	RestaurantWorkerNoOpListenerB(RestaurantWorker worker) {
		this.worker = worker;
	}

	@Override
	public void readResult(String paramString) {
	}

	@Override
	public void readListen(String paramString1, String paramString2) {
	}
}
