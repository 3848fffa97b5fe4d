package com.drasatro.http.listener;

/**
 * Receives the outcome of a web request.
 */
public interface MixunWebReadListener {
	/**
	 * The response body, or "" when the request failed.
	 */
	void readResult(String result);

	/**
	 * Not called by {@link com.drasatro.http.MixunHttpMain}; kept for the listeners that implement it.
	 */
	void readListen(String listenData1, String listenData2);
}
