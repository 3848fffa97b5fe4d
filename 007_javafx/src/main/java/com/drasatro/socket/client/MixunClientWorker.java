package com.drasatro.socket.client;

import com.drasatro.socket.core.MixunSocketWorker;

import java.io.IOException;
import java.net.Socket;

/**
 * A client's connection to its server. Its heartbeat is action 2 (client to server).
 */
public class MixunClientWorker extends MixunSocketWorker {
	private static final int ACTION_HEART_CLIENT2SERVER = 2;

	private final MixunClientController controller;

	MixunClientWorker(MixunClientController controller, Socket socket) throws IOException {
		super(socket, controller.getConfig(), controller.getReader(), controller.getWriter(), ACTION_HEART_CLIENT2SERVER);
		this.controller = controller;
	}

	public MixunClientController getController() {
		return controller;
	}
}
