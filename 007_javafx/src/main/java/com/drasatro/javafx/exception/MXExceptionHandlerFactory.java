/*
 * Installs a process-wide uncaught exception handler that wraps the given listener. Each crash
 * report gains version and package entries before the listener sees it. An optional callback then
 * receives a copy of the report on the JavaFX application thread. Interception decisions are
 * passed straight to the listener.
 */
package com.drasatro.javafx.exception;

import com.drasatro.frame.excetion.MXExceptionHandler;
import com.drasatro.frame.excetion.MXExceptionListener;
import com.drasatro.javafx.config.MXAppConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javafx.application.Platform;

/**
 * 安装崩溃处理：未捕获的异常（包括JavaFX线程的）交给MXExceptionHandler
 */
public class MXExceptionHandlerFactory {

	/**
	 * @param listener 处理异常信息（已加入versionCode、versionName、packageName）
	 * @param onCrash  之后在JavaFX线程里调用，可为null
	 */
	public static void createCrashHandler(MXExceptionListener listener, Consumer<Map<String, String>> onCrash) {
		MXExceptionHandler handler = MXExceptionHandler.getInstance();
		handler.setExceptionListener(new MXExceptionListener() {
			@Override
			public void doWithException(Map<String, String> information) {
				information.put("versionCode", String.valueOf(MXAppConfig.VERSION_CODE));
				information.put("versionName", MXAppConfig.VERSION_NAME);
				information.put("packageName", MXAppConfig.PACKAGE_NAME);
				listener.doWithException(information);
				if (onCrash != null) {
					// The callback runs later, so it gets its own copy, which later changes to
					// information cannot reach.
					Map<String, String> crashInformation = new HashMap<>(information);
					Platform.runLater(() -> onCrash.accept(crashInformation));
				}
			}

			@Override
			public boolean interceptException(Thread thread, Throwable ex) {
				return listener.interceptException(thread, ex);
			}
		});
		Thread.setDefaultUncaughtExceptionHandler(handler);
	}
}
