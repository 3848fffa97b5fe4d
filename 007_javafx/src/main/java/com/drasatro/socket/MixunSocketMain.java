package com.drasatro.socket;

import com.drasatro.socket.client.MixunClientController;
import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunWriteJson;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.server.MixunServerController;
import com.drasatro.socket.server.MixunServerWorker;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Holds the program's named clients and servers. Starting one under a name already in use closes
 * the old one first.
 */
public class MixunSocketMain {
	private static MixunSocketMain instance;

	private final ConcurrentHashMap<String, MixunClientController> clients = new ConcurrentHashMap<>();
	private final ConcurrentHashMap<String, MixunServerController> servers = new ConcurrentHashMap<>();

	public static synchronized void initialize() {
		if (instance == null) {
			instance = new MixunSocketMain();
		}
	}

	public static synchronized MixunSocketMain getInstance() {
		initialize();
		return instance;
	}

	/**
	 * Closes every client and server.
	 */
	public static synchronized void release() {
		if (instance != null) {
			instance.clients.values().forEach(MixunClientController::closeClient);
			instance.servers.values().forEach(MixunServerController::closeServer);
			instance.clients.clear();
			instance.servers.clear();
		}
	}

	/**
	 * Starts a client that connects in the background and reconnects after a break.
	 */
	public MixunClientController startClient(String name, MixunSocketConfig config,
			MixunReadInject<MixunClientWorker> reader, MixunWriteJson<MixunClientWorker> writer) {
		MixunClientController client = new MixunClientController(name, config, reader, writer);
		MixunClientController old = clients.put(name, client);
		if (old != null) {
			old.closeClient();
		}
		return client;
	}

	/**
	 * Starts listening on config's port.
	 *
	 * @return the server, or null when the port cannot be bound
	 */
	public MixunServerController startServer(String name, MixunSocketConfig config,
			MixunReadInject<MixunServerWorker> reader, MixunWriteJson<MixunServerWorker> writer) {
		MixunServerController old = servers.remove(name);
		if (old != null) {
			old.closeServer();
		}
		try {
			MixunServerController server = new MixunServerController(name, config, reader, writer);
			servers.put(name, server);
			return server;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public MixunClientController getClient(String name) {
		return clients.get(name);
	}

	public MixunServerController getServer(String name) {
		return servers.get(name);
	}
}
