package com.drasatro.socket.core;

/**
 * Told about a worker's state change together with its cause.
 */
@FunctionalInterface
public interface MixunStatusListenerThrowable<W> {
	void onStatus(W worker, Throwable throwable);
}
