/*
 * Stand-in for the desugar runtime's ThrowableExtension (an Android build-tool library that
 * no registry serves): only the member the app calls, printing the stack trace.
 */
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
