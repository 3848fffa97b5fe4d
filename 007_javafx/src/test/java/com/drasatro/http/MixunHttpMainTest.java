/*
 * Tests MixunHttpMain against a JDK HttpServer on loopback. In @Before, /form echoes the request
 * body, and /file streams a fixed 200000-byte payload in 50000-byte chunks, pausing between chunks
 * when the request has a query. One test checks URL-encoded form posting and the empty result for
 * an unknown path. The other checks download progress and completion, then cancels a slow download
 * partway through.
 */
package com.drasatro.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.drasatro.http.listener.MixunReadFileListener;
import com.drasatro.http.listener.MixunWebReadListener;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MixunHttpMainTest {
	/**
	 * Each byte is set to (byte) i, so the values repeat every 256 bytes. The downloaded file is
	 * compared with this array byte for byte.
	 */
	private final byte[] content = new byte[200000];
	private HttpServer server;
	private String base;

	@Before
	public void start() throws Exception {
		for (int i = 0; i < content.length; i++) {
			content[i] = (byte) i;
		}
		// Port 0 lets the system choose a free port, and the chosen port is read back into base.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/form", exchange -> {
			byte[] body = exchange.getRequestBody().readAllBytes();
			// The status is 405 for anything other than POST, and the echoed body length is sent
			// as the content length.
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.createContext("/file", exchange -> {
			exchange.sendResponseHeaders(200, content.length);
			try (OutputStream out = exchange.getResponseBody()) {
				// 200000 / 50000 gives four writes, at offsets 0, 50000, 100000 and 150000. The
				// loop relies on the length being an exact multiple of the chunk size.
				for (int i = 0; i < content.length; i += 50000) {
					out.write(content, i, 50000);
					out.flush();
					// Any query, such as "?slow", adds 300 ms per chunk, about 1.2 s in all. This
					// gives the cancel test time to act before the file is complete.
					sleep(exchange.getRequestURI().getQuery() == null ? 0 : 300);
				}
			} catch (Exception ignored) {
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void postsFormAndReturnsBodyOrEmpty() {
		HashMap<String, String> form = new HashMap<>();
		form.put("name", "小 a&b");
		List<String> heard = new ArrayList<>();
		MixunWebReadListener listener = new MixunWebReadListener() {
			public void readResult(String result) { heard.add(result); }
			public void readListen(String listenData1, String listenData2) { }
		};
		// Form encoding turns the UTF-8 bytes of 小 into %E5%B0%8F, the space into '+' and '&' into
		// %26. The server echoes the body back unchanged.
		assertEquals("name=%E5%B0%8F+a%26b", MixunHttpMain.getInstance().getWebContentByPost(base + "/form", listener, null, form));
		// No context matches /missing, so the server answers 404. The call is expected to return
		// "" and still pass "" to readResult, as the next line checks.
		assertEquals("", MixunHttpMain.getInstance().getWebContentByPost(base + "/missing", listener, null, form));
		assertEquals(List.of("name=%E5%B0%8F+a%26b", ""), heard);
	}

	@Test
	public void downloadsFileWithProgressAndCancels() throws Exception {
		File dir = Files.createTempDirectory("down").toFile();
		BlockingQueue<String> events = new LinkedBlockingQueue<>();
		MixunReadFileListener listener = new MixunReadFileListener() {
			public void speedListen(long bytesPerSecond) { }
			public void onStop() { events.add("stop"); }
			public void onReading(long total, long current) { events.add(total + "/" + current); }
			public void onComplete(File file) { events.add("complete " + file.getName()); }
			public void onCancel() { events.add("cancel"); }
		};
		MixunHttpMain.getInstance().downNewFileCancelable(base + "/file", dir.getPath(), "a.zip", 0, listener);
		String event;
		// Progress events read "total/current" and end at the first event without '/'. If nothing
		// arrives within 5 s, poll returns null and the test fails with an exception instead of
		// hanging.
		while ((event = events.poll(5, TimeUnit.SECONDS)).contains("/")) {
			assertEquals("200000/", event.substring(0, 7));
		}
		assertEquals("complete a.zip", event);
		assertArrayEquals(content, Files.readAllBytes(new File(dir, "a.zip").toPath()));

		java.util.concurrent.Future<?> slow = MixunHttpMain.getInstance().downNewFileCancelable(base + "/file?slow", dir.getPath(), "b.zip", 0, listener);
		// Stale events are dropped, and the poll below waits until the slow download has produced
		// an event, so the cancel lands mid-transfer.
		events.clear();
		events.poll(5, TimeUnit.SECONDS);
		// cancel(true) interrupts the download. The test expects onCancel, and no b.zip left on
		// disk.
		slow.cancel(true);
		while ((event = events.poll(5, TimeUnit.SECONDS)).contains("/")) {
		}
		assertEquals("cancel", event);
		assertFalse(new File(dir, "b.zip").exists());
	}

	private static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException ignored) {
		}
	}
}
