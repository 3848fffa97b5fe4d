/*
 * Maps local-network requests to handler methods by the action code in each @MixunReadLogic
 * annotation, with one method per code. Four of the five handlers pass the connection's worker and
 * raw string payload straight to the matching static method of ServerMessageWriter4Android, which
 * reads the data and answers. logout is handled here instead and writes no reply. The worker holds
 * each connection's login state, a unique key and a level, and CateSerializableManager's logged-in
 * list is keyed by that same unique key, so the two must be changed together.
 */
package io.ixdenor.pc.cashdesk.core.socket;

import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.read.MixunReadInject;
import com.drasatro.socket.read.MixunReadLogic;
import com.drasatro.socket.server.MixunServerWorker;

import io.ixdenor.pc.cashdesk.core.manager.CateSerializableManager;
import io.ixdenor.pc.cashdesk.model.SocketAction4Android;

/**
 * 局域网服务端（"server"，端口 ANDROID_SERVER_PORT）的消息读取：点菜宝、PAD、厨房屏与分机发来的请求，
 * 按 action 交给 ServerMessageWriter4Android 里回答它的方法。A request with no handler is dropped.
 */
public class ServerMessageReader4Android extends MixunReadInject<MixunServerWorker> {

	@MixunReadLogic(ServerMessageWriter4Android.ACTION_MESSAGE_LOGIN)
	public void login(MixunServerWorker worker, MixunSocketData<String> socketData) {
		ServerMessageWriter4Android.login(worker, socketData);
	}

	/**
	 * The client leaves: its connection becomes anonymous again, as after a forced logout.
	 */
	@MixunReadLogic(ServerMessageWriter4Android.ACTION_MESSAGE_LOGOUT)
	public void logout(MixunServerWorker worker, MixunSocketData<String> socketData) {
		// The removal looks up the logged-in key, so it has to run before the unique key is reset
		// to the base key; in the other order the old entry would stay in the list.
		CateSerializableManager.getInstance().getPadLoginedList().remove(worker.getUniqueKey());
		worker.setLevel(0);
		worker.setUniqueKey(worker.getBaseKey());
	}

	@MixunReadLogic(9)
	public void loginByCard(MixunServerWorker worker, MixunSocketData<String> socketData) {
		ServerMessageWriter4Android.loginByCard(worker, socketData);
	}

	@MixunReadLogic(SocketAction4Android.ACTION_KITCHEN_LOGIN)
	public void loginKitchen(MixunServerWorker worker, MixunSocketData<String> socketData) {
		ServerMessageWriter4Android.loginKitchen(worker, socketData);
	}

	@MixunReadLogic(SocketAction4Android.ACTION_MESSAGE_FORCE_LOGIN)
	public void forceLogin(MixunServerWorker worker, MixunSocketData<String> socketData) {
		ServerMessageWriter4Android.forceLogin(worker, socketData);
	}
}
