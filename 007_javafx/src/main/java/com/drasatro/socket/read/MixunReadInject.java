/*
 * Turns each incoming text line into a MixunSocketData<String> and passes it to the handler method
 * registered for its action number. The constructor scans the runtime subclass once and fills an
 * action-to-method table. doWithString then parses the line with fastjson and doWithJson invokes
 * the matching handler by reflection. Failures go to three overridable hooks: one for text that
 * cannot be parsed, one for an exception thrown by a handler, and one for any other failure during
 * dispatch.
 */
package com.drasatro.socket.read;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.drasatro.socket.core.MixunSocketData;
import com.drasatro.socket.core.MixunSocketWorker;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * The input side of a worker: each line read is parsed into a frame whose data is the JSON text,
 * and handed to the method marked {@link MixunReadLogic} with the frame's action. Frames without a
 * handler are dropped.
 */
public abstract class MixunReadInject<W extends MixunSocketWorker> {
	/**
	 * Filled only in the constructor and only read afterwards. If two methods carry the same
	 * action value, whichever getMethods lists later wins, and getMethods has no fixed order.
	 */
	private final HashMap<Integer, Method> logicMap = new HashMap<>();

	public MixunReadInject() {
		// getClass() is the runtime subclass, so inherited public methods count too, while
		// non-public annotated methods are never found.
		for (Method method : getClass().getMethods()) {
			MixunReadLogic logic = method.getAnnotation(MixunReadLogic.class);
			if (logic != null) {
				method.setAccessible(true);
				logicMap.put(logic.value(), method);
			}
		}
	}

	public void doWithString(W worker, String data) {
		MixunSocketData<String> socketData = new MixunSocketData<>();
		try {
			JSONObject json = JSON.parseObject(data);
			Object content = json.get("data");
			// A missing "action" reads as 0. Object or array data is turned back into JSON text,
			// so {"data":{"a":1}} yields the string {"a":1}, while string data is kept unchanged.
			socketData.setAction(json.getIntValue("action")).setUuid(json.getString("uuid"))
					.setData(content == null || content instanceof String ? (String) content : JSON.toJSONString(content));
		} catch (RuntimeException e) {
			doWithJsonException(worker, data);
			return;
		}
		try {
			// Any exception that escapes dispatch, including one thrown by an overriding
			// doWithJson, ends in the core hook.
			doWithJson(worker, socketData);
		} catch (Exception e) {
			doWithCoreException(worker, socketData, e);
		}
	}

	protected void doWithJson(W worker, MixunSocketData<String> data) {
		Method method = logicMap.get(data.getAction());
		if (method == null) {
			return;
		}
		try {
			// The handler must take (W, MixunSocketData<String>). With any other signature invoke
			// throws IllegalArgumentException, which is not caught here and reaches the catch in
			// doWithString.
			method.invoke(this, worker, data);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			// The handler's own exception is unwrapped so the action hook sees it. A cause that is
			// not an Exception, such as an Error, is passed on still wrapped in the
			// InvocationTargetException.
			doWithActionException(worker, data, cause instanceof Exception ? (Exception) cause : e);
		} catch (IllegalAccessException e) {
			doWithCoreException(worker, data, e);
		}
	}

	protected void doWithJsonException(W worker, String json) {
		System.err.println("not a json frame: " + json);
	}

	protected void doWithActionException(W worker, MixunSocketData<String> data, Exception exception) {
		exception.printStackTrace();
	}

	protected void doWithCoreException(W worker, MixunSocketData<String> data, Exception exception) {
		exception.printStackTrace();
	}
}
