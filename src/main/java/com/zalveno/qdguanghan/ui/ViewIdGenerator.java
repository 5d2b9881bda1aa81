/*
 * Counts ids up from 1 in a shared AtomicInteger and wraps back to 1 after 0x00FFFFFF, so it never
 * returns 0.
 */
package com.zalveno.qdguanghan.ui;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out view ids that do not clash with aapt's ids (those are 0x7f...), like
 * View.generateViewId, which older API levels lack.
 */
public final class ViewIdGenerator {
    private static final AtomicInteger nextGeneratedId = new AtomicInteger(1);

    private ViewIdGenerator() {
    }

    public static int generateViewId() {
        for (; ; ) {
            final int result = nextGeneratedId.get();
            int newValue = result + 1;
            // ids from 0x00FFFFFF up are kept for aapt
            if (newValue > 0x00FFFFFF) {
                newValue = 1;
            }
            // If another thread changed the counter since the read, the loop retries with the new
            // value, so no two concurrent callers get the same id.
            if (nextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
