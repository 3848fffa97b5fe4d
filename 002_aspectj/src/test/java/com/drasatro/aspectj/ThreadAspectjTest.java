/*
 * Checks that methods with the thread annotations run on the named pools of MXThreadManager and
 * that scheduled tasks are tracked by name. Each annotated method records its thread name or
 * counts ticks. The tests poll with timeouts because a call returns before its body runs. The
 * manager is initialized once before all the tests and released after them.
 */
package com.drasatro.aspectj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasatro.aspectj.annotation.MXRunOnCache;
import com.drasatro.aspectj.annotation.MXRunOnFixed;
import com.drasatro.aspectj.annotation.MXRunOnSchedule;
import com.drasatro.aspectj.annotation.MXRunOnSingle;
import com.drasatro.aspectj.core.MXSchedule;
import com.drasatro.frame.thread.MXThreadManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ThreadAspectjTest {
    /**
     * Filled from pool threads and drained by the test thread; a blocking queue lets poll wait up
     * to five seconds for a body that runs later.
     */
    private final BlockingQueue<String> threads = new LinkedBlockingQueue<>();
    /**
     * Incremented on the scheduled thread and read on the test thread, so an atomic counter keeps
     * the reads current.
     */
    private final AtomicInteger ticks = new AtomicInteger();

    @MXRunOnSingle("printer")
    void onSingle() {
        threads.add(Thread.currentThread().getName());
    }

    @MXRunOnFixed
    void onFixed() {
        threads.add(Thread.currentThread().getName());
    }

    @MXRunOnCache
    void onCache() {
        threads.add(Thread.currentThread().getName());
    }

    /**
     * Repeats every 20 ms under the task name tick; the null returned here is not what the caller
     * receives, because tick() yields the advice's result.
     */
    @MXRunOnSchedule(period = 20, value = "tick")
    Object tick() {
        ticks.incrementAndGet();
        return null;
    }

    /**
     * Uses the same period under a separate name, with the strategy that cancels a task already
     * kept under that name and creates a new one.
     */
    @MXRunOnSchedule(period = 20, value = "tock", strategy = MXSchedule.STRATEGY_CANCEL_CREATE)
    Object tock() {
        return null;
    }

    @BeforeClass
    public static void start() {
        MXThreadManager.initialize();
    }

    @AfterClass
    public static void stop() {
        MXThreadManager.release();
    }

    @Test
    public void annotatedMethodsRunOnTheirPools() throws Exception {
        onSingle();
        // The single pool's thread is named single- followed by the annotation value printer.
        assertEquals("single-printer", threads.poll(5, TimeUnit.SECONDS));
        onFixed();
        assertTrue(threads.poll(5, TimeUnit.SECONDS).startsWith("fixed-thread-"));
        onCache();
        assertTrue(threads.poll(5, TimeUnit.SECONDS).startsWith("cached-thread-"));
    }

    @Test
    public void scheduleRepeatsUntilCancelledByName() throws Exception {
        // The first call starts the task, and the advice hands back its Future.
        Future<?> first = (Future<?>) tick();
        assertNotNull(first);
        // the default strategy keeps the running task
        assertNull(tick());
        // Waits up to five seconds for three ticks; at a 20 ms period this normally takes about 60
        // ms.
        long end = System.currentTimeMillis() + 5000;
        while (ticks.get() < 3 && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(ticks.get() >= 3);
        MXThreadManager.cancelScheduledTask("tick");
        assertTrue(first.isCancelled());
        // The 60 ms pause lets a tick that was already running when the task was cancelled finish
        // before the count is taken. The next 100 ms, five periods, must then add no ticks.
        Thread.sleep(60);
        int count = ticks.get();
        Thread.sleep(100);
        assertEquals(count, ticks.get());
    }

    @Test
    public void cancelCreateStrategyReplacesTheTask() {
        Future<?> first = (Future<?>) tock();
        Future<?> second = (Future<?>) tock();
        // The second call cancelled the first task and returned a new Future that is still live.
        assertTrue(first.isCancelled());
        assertTrue(second != first && !second.isCancelled());
        // Cancelled here so that the repeating task does not outlive the test.
        MXThreadManager.cancelScheduledTask("tock");
    }
}
