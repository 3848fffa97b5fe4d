/*
 * Runs ThreadTest.main with standard output captured, then checks that the greeting repeated and
 * that the schedule pool was released.
 */
package com.drasatro.frame;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.drasatro.frame.thread.MXThreadManager;
import com.drasatro.frame.ztest.ThreadTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ThreadManagerTest {

    @Test
    public void threadTestMainRepeatsThenStops() {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            ThreadTest.main(new String[0]);
        } finally {
            // Restored in finally so that a failure does not leave the output captured for later
            // tests.
            System.setOut(out);
        }
        // Splitting into five or more pieces means the greeting appeared at least four times.
        assertTrue(buffer.toString().split("Hello world !").length >= 5);
        assertNull(MXThreadManager.schedulePool);
    }
}
