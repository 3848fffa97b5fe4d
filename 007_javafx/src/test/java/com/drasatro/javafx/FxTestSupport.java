/*
 * Platform.startup may run only once per JVM, so startFx is synchronized and guarded by a flag
 * that lets repeated calls from many tests through safely. fx wraps the block in a FutureTask,
 * posts it with runLater, and blocks the test thread up to 20 s for the result.
 */
package com.drasatro.javafx;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Starts the JavaFX toolkit once per test JVM and runs test code on the FX thread.
 */
public class FxTestSupport {

	public interface FxBlock {
		void run() throws Exception;
	}

	private static boolean started;

	public static synchronized void startFx() throws InterruptedException {
		if (!started) {
			CountDownLatch latch = new CountDownLatch(1);
			Platform.startup(latch::countDown);
			latch.await();
			// Tests close the stages they open. Without this the toolkit would exit once the last
			// window closes, and later runLater calls would never run.
			Platform.setImplicitExit(false);
			started = true;
		}
	}

	public static void fx(FxBlock block) throws Exception {
		startFx();
		FutureTask<Void> task = new FutureTask<>(() -> {
			block.run();
			return null;
		});
		Platform.runLater(task);
		try {
			// A timeout throws TimeoutException, which is not caught and fails the test.
			task.get(20, TimeUnit.SECONDS);
		} catch (ExecutionException e) {
			// Failed assertions are AssertionError, so Errors are rethrown as they are and JUnit
			// reports the original failure. Any other cause is an Exception, because FxBlock
			// declares only Exception.
			if (e.getCause() instanceof Error) {
				throw (Error) e.getCause();
			}
			throw (Exception) e.getCause();
		}
	}
}
