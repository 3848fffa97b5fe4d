package com.drasatro.http;

import com.drasatro.http.listener.MixunReadFileListener;
import com.drasatro.http.listener.MixunWebReadListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * HTTP over java.net: form posts and file downloads.
 */
public class MixunHttpMain {
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;
	private static final MixunHttpMain instance = new MixunHttpMain();

	private final ExecutorService downloads = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "mixun-http-download");
		thread.setDaemon(true);
		return thread;
	});

	public static MixunHttpMain getInstance() {
		return instance;
	}

	/**
	 * Posts postData as an UTF-8 form and waits for the answer.
	 *
	 * @param listener given the same result, may be null
	 * @param headers  extra request headers, may be null
	 * @return the response body, or "" when the request fails or the status is not 2xx
	 */
	public String getWebContentByPost(String url, MixunWebReadListener listener, Map<String, String> headers,
			HashMap<String, String> postData) {
		String result = "";
		try {
			StringBuilder form = new StringBuilder();
			if (postData != null) {
				for (Map.Entry<String, String> entry : postData.entrySet()) {
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
							.append('=').append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), StandardCharsets.UTF_8));
				}
			}
			HttpURLConnection connection = open(url);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			if (headers != null) {
				headers.forEach(connection::setRequestProperty);
			}
			try (OutputStream out = connection.getOutputStream()) {
				out.write(form.toString().getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				result = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
		} catch (IOException | RuntimeException e) {
			System.err.println(url + ": " + e);
		}
		if (listener != null) {
			listener.readResult(result);
		}
		return result;
	}

	/**
	 * Downloads url into saveDir/fileName on a background thread, reporting progress and speed every
	 * interval milliseconds. Cancelling the returned future (with interruption) stops it, deletes the
	 * partial file and calls onCancel; a failure deletes it too and calls onStop.
	 */
	public Future<?> downNewFileCancelable(String url, String saveDir, String fileName, int interval,
			MixunReadFileListener listener) {
		return downloads.submit(() -> {
			File file = new File(saveDir, fileName);
			boolean cancelled = false;
			try {
				HttpURLConnection connection = open(url);
				long total = connection.getContentLengthLong();
				file.getAbsoluteFile().getParentFile().mkdirs();
				try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
					byte[] buffer = new byte[8192];
					long current = 0;
					long lastTime = System.currentTimeMillis();
					long lastSize = 0;
					int read;
					while ((read = in.read(buffer)) != -1) {
						if (Thread.currentThread().isInterrupted()) {
							cancelled = true;
							break;
						}
						out.write(buffer, 0, read);
						current += read;
						long now = System.currentTimeMillis();
						if (now - lastTime >= Math.max(interval, 1)) {
							listener.onReading(total, current);
							listener.speedListen((current - lastSize) * 1000 / (now - lastTime));
							lastTime = now;
							lastSize = current;
						}
					}
					if (!cancelled) {
						listener.onReading(total, current);
					}
				}
			} catch (IOException | RuntimeException e) {
				System.err.println(url + ": " + e);
				file.delete();
				listener.onStop();
				return;
			}
			if (cancelled) {
				file.delete();
				listener.onCancel();
			} else {
				listener.onComplete(file);
			}
		});
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT);
		connection.setReadTimeout(READ_TIMEOUT);
		return connection;
	}
}
