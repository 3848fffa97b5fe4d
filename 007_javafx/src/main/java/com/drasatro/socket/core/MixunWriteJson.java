package com.drasatro.socket.core;

import java.nio.charset.StandardCharsets;

/**
 * The output side of a worker. Subclasses may look at or change what is written and then call
 * super.
 */
public class MixunWriteJson<W extends MixunSocketWorker> {
	/**
	 * Writes one frame: the JSON text and a '\n'.
	 */
	public void doWithString(W worker, String data, MixunSocketConfig config) {
		doWithData(worker, (data + "\n").getBytes(StandardCharsets.UTF_8), config);
	}

	public void doWithData(W worker, byte[] data, MixunSocketConfig config) {
		worker.write(data);
	}
}
