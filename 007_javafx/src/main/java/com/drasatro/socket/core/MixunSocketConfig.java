package com.drasatro.socket.core;

/**
 * Where a client connects to, or where a server listens (host null or empty: every interface).
 */
public class MixunSocketConfig {
	private final String host;
	private final int port;

	public MixunSocketConfig(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
