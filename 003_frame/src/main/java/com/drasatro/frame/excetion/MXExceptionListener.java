package com.drasatro.frame.excetion;

import java.util.Map;

/**
 * 异常监听器
 */
public interface MXExceptionListener {
	/**
	 * information holds exception, buildData, buildVersion and what the program adds.
	 */
	void doWithException(Map<String, String> information);

	/**
	 * true takes the exception, and doWithException is not called.
	 */
	boolean interceptException(Thread thread, Throwable ex);
}
