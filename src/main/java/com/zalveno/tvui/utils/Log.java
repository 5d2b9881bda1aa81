/*
 * Maps the short d, i, w and e logging calls onto MyLog's debug, info, warn and errorMessage, so
 * callers keep the familiar short Log-style names.
 */
package com.zalveno.tvui.utils;

import net.wellenia.tools.MyLog;

/**
 * Short-named front for MyLog, the project's leveled logger (level and formats from
 * log.properties).
 */
public class Log {

    public static void d(String tag, String msg) {
        MyLog.debug(tag, msg);
    }

    public static void i(String tag, String msg) {
        MyLog.info(tag, msg);
    }

    public static void w(String tag, String msg) {
        MyLog.warn(tag, msg);
    }

    public static void e(String tag, String msg) {
        MyLog.errorMessage(tag, msg);
    }
}
