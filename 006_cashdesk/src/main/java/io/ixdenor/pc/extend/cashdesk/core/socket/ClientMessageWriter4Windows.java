/*
 * Socket writer for client workers that adds no behaviour of its own: doWithData hands every call
 * straight to the parent JSON writer, and a static worker field is kept for other code to set and
 * read.
 */
package io.ixdenor.pc.extend.cashdesk.core.socket;

import com.drasatro.socket.client.MixunClientWorker;
import com.drasatro.socket.core.MixunSocketConfig;
import com.drasatro.socket.core.MixunWriteJson;

public class ClientMessageWriter4Windows extends MixunWriteJson<MixunClientWorker> {

	public static final int ACTION_MESSAGE_LOGIN = 3;
	public static MixunClientWorker worker;

	@Override
	public void doWithData(MixunClientWorker worker, byte[] data, MixunSocketConfig socketConfig) {
		super.doWithData(worker, data, socketConfig);

	}
}
