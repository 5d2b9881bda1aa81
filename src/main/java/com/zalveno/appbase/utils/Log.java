package com.zalveno.appbase.utils;

/**
 * Logging front end over android.util.Log; {@link #enabled} switches debug/verbose/info output.
 */
public class Log {
	public static boolean enabled = true;

	private Log() {
	}

	private static String text(Object msg) {
		return String.valueOf(msg);
	}

	public static void v(String tag, String msg) {
		if (enabled)
			android.util.Log.v(tag, text(msg));
	}

	public static void d(String tag, String msg) {
		if (enabled)
			android.util.Log.d(tag, text(msg));
	}

	public static void d(String tag, Object msg) {
		if (enabled)
			android.util.Log.d(tag, text(msg));
	}

	public static void i(String tag, String msg) {
		if (enabled)
			android.util.Log.i(tag, text(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, text(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, text(msg));
	}

	public static void e(String tag, String msg, Throwable tr) {
		android.util.Log.e(tag, text(msg), tr);
	}

	public static void debug(String tag, String msg) {
		d(tag, msg);
	}

	public static void info(String tag, String msg) {
		i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		w(tag, msg);
	}
}
