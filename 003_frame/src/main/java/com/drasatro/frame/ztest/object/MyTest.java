/*
 * Entry point with an empty body; running it does nothing.
 */
package com.drasatro.frame.ztest.object;

public class MyTest {

    public static void main(String[] args) {
    }
}
