/*
 * Keeps a client connected from its own daemon thread. The thread connects with a 5-second
 * timeout, wraps the socket in a worker and runs worker.work until the connection ends. It then
 * passes the cause to the broken listener unless the client is closed, sleeps 2 seconds and
 * repeats. A failed connect closes its socket and waits the same pause. closeClient sets the flag,
 * interrupts the thread and closes the current worker.
 */
package com.drasatro.socket.client;

import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunStatusListenerThrowable;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.read.MixunReadInject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Keeps one named client connected: connects in the background, and after the connection breaks
 * tells the broken listener and connects again every 2 seconds until
 * {@link #closeClient()}.
 */
public class MixunClientController {
	private static final int RECONNECT_MILLIS = 2000;
	private static final int CONNECT_TIMEOUT_MILLIS = 5000;

	private final MixunSocketConfig config;
	private final MixunReadInject<MixunClientWorker> reader;
	private final MixunWriteJson<MixunClientWorker> writer;
	private final Thread thread;
	/**
	 * The volatile fields are written by the connect thread and read by callers, and closeClient
	 * writes closed from another thread.
	 */
	private volatile MixunClientWorker worker;
	private volatile MixunStatusListenerThrowable<MixunClientWorker> brokenListener;
	private volatile boolean closed;

	public MixunClientController(String name, MixunSocketConfig config, MixunReadInject<MixunClientWorker> reader,
			MixunWriteJson<MixunClientWorker> writer) {
		this.config = config;
		this.reader = reader;
		this.writer = writer;
		// Connecting starts in the constructor, so the client begins connecting as soon as it is
		// built.
		thread = new Thread(this::keepConnected, "mixun-client-" + name);
		thread.setDaemon(true);
		thread.start();
	}

	private void keepConnected() {
		while (!closed) {
			Socket socket = new Socket();
			try {
				socket.connect(new InetSocketAddress(config.getHost(), config.getPort()), CONNECT_TIMEOUT_MILLIS);
				MixunClientWorker connected = new MixunClientWorker(this, socket);
				worker = connected;
				// Handles a closeClient that ran before this worker was published: closeClient
				// closed only the previous worker or none, so this thread closes the new one, and
				// work ends at once on the closed socket.
				if (closed) {
					connected.close();
				}
				Throwable cause = connected.work();
				// The listener is read once into a local, so a concurrent setBrokenListener(null)
				// cannot clear it between the check and the call.
				MixunStatusListenerThrowable<MixunClientWorker> listener = brokenListener;
				if (!closed && listener != null) {
					listener.onStatus(connected, cause);
				}
			} catch (IOException e) {
				try {
					socket.close();
				} catch (IOException ignored) {
				}
			}
			try {
				Thread.sleep(RECONNECT_MILLIS);
			} catch (InterruptedException e) {
				// An interrupt, as sent by closeClient, ends the thread. If it arrives outside the
				// sleep, the flag stays set and the next sleep throws at once.
				return;
			}
		}
	}

	/**
	 * The current connection, or the last one while reconnecting; null before the first.
	 */
	public MixunClientWorker getWorker() {
		return worker;
	}

	public MixunStatusListenerThrowable<MixunClientWorker> getBrokenListener() {
		return brokenListener;
	}

	public void setBrokenListener(MixunStatusListenerThrowable<MixunClientWorker> brokenListener) {
		this.brokenListener = brokenListener;
	}

	/**
	 * Closes the connection and stops reconnecting.
	 */
	public void closeClient() {
		closed = true;
		// The interrupt wakes the reconnect sleep so the thread exits without waiting out the 2
		// seconds.
		thread.interrupt();
		MixunClientWorker current = worker;
		if (current != null) {
			current.close();
		}
	}

	/**
	 * This and the next two package-private getters give MixunClientWorker's constructor the
	 * config, reader and writer.
	 */
	MixunSocketConfig getConfig() {
		return config;
	}

	MixunReadInject<MixunClientWorker> getReader() {
		return reader;
	}

	MixunWriteJson<MixunClientWorker> getWriter() {
		return writer;
	}
}
