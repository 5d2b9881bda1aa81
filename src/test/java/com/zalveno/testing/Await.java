/*
 * Polls a condition, idling the main looper between checks, with a 15 s wall-clock deadline.
 */
package com.zalveno.testing;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper until a condition holds (network replies arrive on other threads). */
public final class Await {
    private Await() {
    }

    /**
     * Each pass runs the looper's pending messages and sleeps 20 ms so other threads can post
     * replies; past the deadline it throws AssertionError.
     */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs work posted along with the change that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
