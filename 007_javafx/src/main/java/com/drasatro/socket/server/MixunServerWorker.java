package com.drasatro.socket.server;

import com.drasatro.socket.core.MixunSocketWorker;

import java.io.IOException;
import java.net.Socket;

/**
 * A server's connection to one client. Its heartbeat is action 1 (server to client), which
 * clients send back. The unique key starts as the base key (the client's "ip:port") and is set to
 * the user name on login; level 0 means not logged in.
 */
public class MixunServerWorker extends MixunSocketWorker {
	private static final int ACTION_HEART_SERVER2CLIENT = 1;

	private final String baseKey;
	private volatile String uniqueKey;
	private volatile int level;

	MixunServerWorker(MixunServerController controller, Socket socket) throws IOException {
		super(socket, controller.getConfig(), controller.getReader(), controller.getWriter(), ACTION_HEART_SERVER2CLIENT);
		baseKey = socket.getInetAddress().getHostAddress() + ":" + socket.getPort();
		uniqueKey = baseKey;
	}

	public String getBaseKey() {
		return baseKey;
	}

	public String getUniqueKey() {
		return uniqueKey;
	}

	public void setUniqueKey(String uniqueKey) {
		this.uniqueKey = uniqueKey;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
