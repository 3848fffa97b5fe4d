/*
 * Tests the MXRunOnFx and MXLimitMethod advice as woven by TestAspectj. update records whether it
 * ran on the FX thread. slow blocks on a latch so that one call stays in progress while another is
 * tried. quick is limited to one call per 60 s. The counters are fields of the test instance, so
 * each test starts from zero.
 */
package com.drasatro.javafx.aspectj;

import static com.drasatro.javafx.FxTestSupport.fx;
import static com.drasatro.javafx.FxTestSupport.startFx;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

import org.junit.Test;

public class MXJavafxAspectjTest {

	private final List<Boolean> onFxThread = new ArrayList<>();
	/**
	 * Count 2: one call from the test thread and one from inside fx.
	 */
	private final CountDownLatch ran = new CountDownLatch(2);
	private int slowCalls;
	private int quickCalls;

	@MXRunOnFx
	void update() {
		onFxThread.add(Platform.isFxApplicationThread());
		ran.countDown();
	}

	/**
	 * The test expects a second call to be refused while an earlier one is still inside, and
	 * accepted once it has returned.
	 */
	@MXLimitMethod(value = "busy", interval = 0, toast = 1)
	void slow(CountDownLatch entered, CountDownLatch release) throws InterruptedException {
		slowCalls++;
		entered.countDown();
		release.await();
	}

	@MXLimitMethod(value = "too fast", interval = 60000, toast = 1)
	void quick() {
		quickCalls++;
	}

	@Test
	public void runOnFxRunsTheMethodOnTheFxThread() throws Exception {
		startFx();
		// Called off the FX thread, update is expected to be posted there, so its record arrives
		// later and is awaited through ran.
		update();
		fx(() -> {
			int before = onFxThread.size();
			update();
			// On the FX thread the call is expected to run at once, so the size has grown before
			// update returns.
			assertEquals("on the FX thread it runs at once", before + 1, onFxThread.size());
		});
		assertTrue(ran.await(10, TimeUnit.SECONDS));
		assertEquals(List.of(true, true), onFxThread);
	}

	@Test
	public void limitRefusesSecondCallWhileTheFirstRuns() throws Exception {
		CountDownLatch entered = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Thread first = new Thread(() -> {
			try {
				slow(entered, release);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		});
		first.start();
		assertTrue(entered.await(10, TimeUnit.SECONDS));
		// With a release count of 0 this call would return at once if it ran. slowCalls staying 1
		// shows the call was refused.
		slow(new CountDownLatch(1), new CountDownLatch(0));
		assertEquals(1, slowCalls);
		release.countDown();
		first.join();
		slow(new CountDownLatch(1), new CountDownLatch(0));
		assertEquals("after the first ends a call runs again", 2, slowCalls);

		// The second call comes well within 60000 ms of the first, so it is refused.
		quick();
		quick();
		assertEquals("a call within the interval is refused", 1, quickCalls);
	}
}
