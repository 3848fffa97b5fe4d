/*
 * Starts a server and a client through the MixunSocketMain singleton on a free local port. Frames
 * carry an action number, and that number selects the reader method annotated @MixunReadLogic with
 * the same value. Replies reach the client reader, which pushes them into the static received
 * queue for the test to poll. The test then closes the server, expects the client's broken
 * listener to fire and its worker to stop, restarts the server on the same port and waits for a
 * new worker. release() after each test clears the singleton's servers and clients.
 */
package com.drasatro.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;

import java.net.ServerSocket;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class MixunSocketMainTest {
	/**
	 * Reader methods run on socket threads, so the test waits on this blocking queue with timeouts
	 * instead of reading shared fields.
	 */
	static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	public static class ServerReader extends MixunReadInject<MixunServerWorker> {
		/**
		 * Action 10 stores the sent name as the worker's unique key, so
		 * findWorkerByUniqueKey("anna") can find it. It then answers with action 11 carrying
		 * {"user": name}, built from the request by getNewInstance. The test expects that answer
		 * to carry the request's uuid.
		 */
		@MixunReadLogic(10)
		public void login(MixunServerWorker worker, MixunSocketData<String> data) {
			worker.setUniqueKey(data.getData());
			worker.writeJsonData(MixunSocketData.getNewInstance(data, new MixunSocketData<Map<String, String>>())
					.setAction(11).setData(Map.of("user", data.getData())));
		}

		@MixunReadLogic(12)
		public void fail(MixunServerWorker worker, MixunSocketData<String> data) {
			// The exception is expected to reach doWithActionException below, which sends its
			// message back as action 13.
			throw new IllegalStateException("refused");
		}

		@Override
		protected void doWithActionException(MixunServerWorker worker, MixunSocketData<String> data, Exception e) {
			worker.writeJsonData(new MixunSocketData<String>().setAction(13).setData(e.getMessage()));
		}
	}

	public static class ClientReader extends MixunReadInject<MixunClientWorker> {
		@MixunReadLogic(11)
		public void logged(MixunClientWorker worker, MixunSocketData<String> data) {
			// The reader's data type is String, so the map sent as action 11 arrives here as JSON
			// text: "{\"user\":\"anna\"} " followed by the uuid.
			received.add(data.getData() + " " + data.getUuid());
		}

		@MixunReadLogic(13)
		public void refused(MixunClientWorker worker, MixunSocketData<String> data) {
			received.add(data.getData());
		}
	}

	@After
	public void release() {
		MixunSocketMain.release();
	}

	@Test
	public void clientAndServerExchangeFramesAndClientReconnects() throws Exception {
		int port;
		// Port 0 makes the system pick an unused port. The socket is closed again so the server
		// can bind to that port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		MixunSocketMain main = MixunSocketMain.getInstance();
		main.startServer("lan", new MixunSocketConfig(null, port), new ServerReader(), new MixunWriteJson<>());
		MixunClientController client = main.startClient("pad", new MixunSocketConfig("127.0.0.1", port),
				new ClientReader(), new MixunWriteJson<>());
		BlockingQueue<Throwable> broken = new LinkedBlockingQueue<>();
		client.setBrokenListener((worker, cause) -> broken.add(cause));

		// null as previous accepts the first running worker.
		MixunClientWorker first = connected(client, null);
		MixunSocketData<String> login = new MixunSocketData<String>().setAction(10).setData("anna");
		first.writeJsonData(login);
		assertEquals("{\"user\":\"anna\"} " + login.getUuid(), received.poll(5, TimeUnit.SECONDS));
		assertNotNull(main.getServer("lan").findWorkerByUniqueKey("anna"));
		// Action 12 is sent with no data, because fail ignores it.
		first.writeJsonData(new MixunSocketData<String>().setAction(12));
		assertEquals("refused", received.poll(5, TimeUnit.SECONDS));

		main.getServer("lan").closeServer();
		assertNotNull(broken.poll(5, TimeUnit.SECONDS));
		assertFalse(first.isRunning());
		main.startServer("lan", new MixunSocketConfig("", port), new ServerReader(), new MixunWriteJson<>());
		// Passing the old worker makes the helper wait for a fresh connection rather than return
		// the stopped one.
		MixunClientWorker second = connected(client, first);
		second.writeJsonData(new MixunSocketData<String>().setAction(10).setData("ben"));
		assertTrue(received.poll(5, TimeUnit.SECONDS).startsWith("{\"user\":\"ben\"}"));
		// The server started again counts only the reconnected client.
		assertEquals(1, main.getServer("lan").getAllClients().length);
	}

	/**
	 * Polls the controller up to 100 times, 100 ms apart (about 10 s). It returns the first
	 * running worker that is not previous, and otherwise fails with AssertionError.
	 */
	private static MixunClientWorker connected(MixunClientController client, MixunClientWorker previous)
			throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			MixunClientWorker worker = client.getWorker();
			if (worker != null && worker != previous && worker.isRunning()) {
				return worker;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("not connected");
	}
}
