/*
 * Wraps android.util.Log behind a switch: debug, info and warning messages are written only while
 * enabled is true, and errors are written regardless.
 */
package com.zalveno.playerbase.utils;

/**
 * 播放器日志
 */
public class Log {
    private static boolean enabled = true;

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf logs a null message as the text "null" instead of passing null on.
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            android.util.Log.i(tag, String.valueOf(msg));
        }
    }

    public static void w(String tag, String msg) {
        if (enabled) {
            android.util.Log.w(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }
}
