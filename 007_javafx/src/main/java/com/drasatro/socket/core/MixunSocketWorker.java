package com.drasatro.socket.core;

import com.alibaba.fastjson.JSON;
import com.drasatro.socket.read.MixunReadInject;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One open connection. Reads lines and hands them to the reader on the thread that calls
 * {@link #work()}; writes go through the writer. While open it sends a heartbeat frame (no data)
 * every 15 seconds, and a connection silent for 60 seconds counts as broken.
 */
public abstract class MixunSocketWorker {
	private static final int HEARTBEAT_SECONDS = 15;
	private static final int TIMEOUT_SECONDS = 60;

	private static final ScheduledExecutorService HEARTBEAT = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "mixun-socket-heartbeat");
		thread.setDaemon(true);
		return thread;
	});

	private final Socket socket;
	private final OutputStream output;
	private final MixunSocketConfig config;
	@SuppressWarnings("rawtypes")
	private final MixunReadInject reader;
	@SuppressWarnings("rawtypes")
	private final MixunWriteJson writer;
	private final int heartbeatAction;
	private volatile boolean running = true;
	private ScheduledFuture<?> heartbeat;
	private final ExecutorService heartbeatSender = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "mixun-socket-heartbeat-send");
		thread.setDaemon(true);
		return thread;
	});

	protected MixunSocketWorker(Socket socket, MixunSocketConfig config, MixunReadInject<?> reader,
			MixunWriteJson<?> writer, int heartbeatAction) throws IOException {
		this.socket = socket;
		this.output = socket.getOutputStream();
		this.config = config;
		this.reader = reader;
		this.writer = writer;
		this.heartbeatAction = heartbeatAction;
		socket.setSoTimeout(TIMEOUT_SECONDS * 1000);
	}

	/**
	 * Serialises the frame and writes it through the writer; ignored once the connection is closed.
	 */
	@SuppressWarnings("unchecked")
	public void writeJsonData(MixunSocketData<?> data) {
		if (running) {
			writer.doWithString(this, JSON.toJSONString(data), config);
		}
	}

	public boolean isRunning() {
		return running;
	}

	/**
	 * Reads until the connection ends.
	 *
	 * @return why it ended
	 */
	@SuppressWarnings("unchecked")
	public Throwable work() {
		heartbeat = HEARTBEAT.scheduleAtFixedRate(() -> heartbeatSender.execute(() -> writeJsonData(new MixunSocketData<String>().setAction(heartbeatAction))),
				HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
		Throwable cause;
		try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				if (!line.isEmpty()) {
					reader.doWithString(this, line);
				}
			}
			cause = new EOFException("closed by the other side");
		} catch (IOException e) {
			cause = e;
		}
		close();
		return cause;
	}

	/**
	 * Writes raw bytes; a failed write closes the connection.
	 */
	void write(byte[] data) {
		try {
			synchronized (output) {
				output.write(data);
				output.flush();
			}
		} catch (IOException e) {
			close();
		}
	}

	public void close() {
		running = false;
		if (heartbeat != null) {
			heartbeat.cancel(false);
		}
		heartbeatSender.shutdownNow();
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
