/*
 * Starts the thread manager, schedules a task printing a greeting with a 1000 ms fixed delay, lets
 * it run for about five seconds, then stops it.
 */
package com.drasatro.frame.ztest;

import com.drasatro.frame.thread.MXThreadManager;

import java.util.concurrent.ScheduledFuture;

public class ThreadTest {
    public static void main(String[] args){
        MXThreadManager.initialize(2, 10);

        ScheduledFuture<?> scheduledFuture =  MXThreadManager.scheduleWithFixedDelay(1000L, new Runnable() {
            @Override
            public void run() {
                System.out.println("Hello world !");
            }
        });

        try {
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // Cancelling before release stops further runs of the task; true also interrupts a run in
        // progress.
        scheduledFuture.cancel(true);
        MXThreadManager.release();
    }
}
