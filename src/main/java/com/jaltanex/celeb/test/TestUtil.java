/*
 * Runs the given check at once on the caller's thread.
 */
package com.jaltanex.celeb.test;

/**
 * Hook through which screens run a check at a known point of their set-up.
 */
public class TestUtil {

    public static void run(Runnable check) {
        check.run();
    }
}
