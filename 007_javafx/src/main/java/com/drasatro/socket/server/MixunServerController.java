package com.drasatro.socket.server;

import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.read.MixunReadInject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * One named listening socket; every accepted client gets a {@link MixunServerWorker} reading on
 * its own thread, and leaves the list when its connection ends.
 */
public class MixunServerController {
	private final MixunSocketConfig config;
	private final MixunReadInject<MixunServerWorker> reader;
	private final MixunWriteJson<MixunServerWorker> writer;
	private final ServerSocket serverSocket;
	private final CopyOnWriteArrayList<MixunServerWorker> workers = new CopyOnWriteArrayList<>();
	private final String name;
	private final Thread acceptThread;

	/**
	 * Binds at once, so a port in use fails here.
	 */
	public MixunServerController(String name, MixunSocketConfig config, MixunReadInject<MixunServerWorker> reader,
			MixunWriteJson<MixunServerWorker> writer) throws IOException {
		this.name = name;
		this.config = config;
		this.reader = reader;
		this.writer = writer;
		serverSocket = new ServerSocket();
		serverSocket.setReuseAddress(true);
		String host = config.getHost();
		serverSocket.bind(host == null || host.isEmpty() ? new InetSocketAddress(config.getPort())
				: new InetSocketAddress(host, config.getPort()));
		acceptThread = startThread("mixun-server-" + name, this::accept);
	}

	private void accept() {
		while (!serverSocket.isClosed()) {
			try {
				Socket socket = serverSocket.accept();
				MixunServerWorker worker = new MixunServerWorker(this, socket);
				workers.add(worker);
				startThread("mixun-server-" + name + "-" + worker.getBaseKey(), () -> {
					worker.work();
					workers.remove(worker);
				});
			} catch (IOException e) {
				if (!serverSocket.isClosed()) {
					e.printStackTrace();
				}
			}
		}
	}

	private static Thread startThread(String name, Runnable runnable) {
		Thread thread = new Thread(runnable, name);
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/**
	 * The clients connected now.
	 */
	public MixunServerWorker[] getAllClients() {
		return workers.toArray(new MixunServerWorker[0]);
	}

	/**
	 * The first connected client with this unique key, or null.
	 */
	public MixunServerWorker findWorkerByUniqueKey(String uniqueKey) {
		for (MixunServerWorker worker : workers) {
			if (worker.getUniqueKey().equals(uniqueKey)) {
				return worker;
			}
		}
		return null;
	}

	/**
	 * Stops listening and closes every client. The port is free when this returns: the listening
	 * socket lets go of it only once the thread blocked in accept has left.
	 */
	public void closeServer() {
		try {
			serverSocket.close();
			acceptThread.join();
		} catch (IOException ignored) {
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (MixunServerWorker worker : workers) {
			worker.close();
		}
	}

	MixunSocketConfig getConfig() {
		return config;
	}

	MixunReadInject<MixunServerWorker> getReader() {
		return reader;
	}

	MixunWriteJson<MixunServerWorker> getWriter() {
		return writer;
	}
}
