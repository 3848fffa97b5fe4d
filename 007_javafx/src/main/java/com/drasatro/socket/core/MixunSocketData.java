package com.drasatro.socket.core;

import java.util.UUID;

/**
 * One frame: an action code, its data (read back as JSON text) and a uuid that an answer keeps.
 */
public class MixunSocketData<T> {
	private int action;
	private T data;
	private String uuid = UUID.randomUUID().toString().replace("-", "");

	/**
	 * A new frame that answers request: same action and uuid.
	 */
	public static <T> MixunSocketData<T> getNewInstance(MixunSocketData<?> request, Class<T> type) {
		return getNewInstance(request, new MixunSocketData<T>());
	}

	/**
	 * Gives response the action and uuid of request.
	 */
	public static <T> MixunSocketData<T> getNewInstance(MixunSocketData<?> request, MixunSocketData<T> response) {
		response.action = request.action;
		response.uuid = request.uuid;
		return response;
	}

	public int getAction() {
		return action;
	}

	public MixunSocketData<T> setAction(int action) {
		this.action = action;
		return this;
	}

	public T getData() {
		return data;
	}

	public MixunSocketData<T> setData(T data) {
		this.data = data;
		return this;
	}

	public String getUuid() {
		return uuid;
	}

	public MixunSocketData<T> setUuid(String uuid) {
		this.uuid = uuid;
		return this;
	}
}
