/*
 * Static logger that fills a pattern for each message and sends the result to Android's Log,
 * tagged with the caller's class name. A static block reads log.properties once at class load to
 * override the minimum level, the tag and the per-level patterns; any key the file lacks keeps its
 * default. Each public method compares its own level with logLevel, takes the calling frame from a
 * fresh stack trace and fills in the pattern's placeholders.
 */
package net.wellenia.tools;

import android.util.Log;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

public class MyLog
{

	// log level
	private static final int DEBUG_LEVEL = 100;
	private static final int INFO_LEVEL = 200;
	private static final int WARN_LEVEL = 300;
	private static final int ERROR_LEVEL = 400;
	/**
	 * Since the highest method level here is 400, setting the level to FATAL silences every method
	 * in this class.
	 */
	private static final int FATAL_LEVEL = 9999;

	// default config
	private static int logLevel = WARN_LEVEL;
	private static String tag = "class.getSimpleName()";
	/**
	 * Patterns use %d date, %p level, %t thread, %c class without package, %F file, %M method, %L
	 * line, %m message and %n line separator; other text such as "noinit" and "(?)" is copied as
	 * is.
	 */
	private static String verboseFormat = "noinit|%d|%p|%t@%c:%L-%M(?)|%m%n";
	private static String debugFormat = "noinit|%d|%p|%t@%c:%L-%M(?)|%m%n";
	private static String infoFormat = "noinit|%d|%p|%t@%c:%L-%M(?)|%m%n";
	private static String warnFormat = "noinit|%d|%p|%t@%c:%L-%M(?)|%m%n";
	private static String errorFormat = "noinit|%d|%p|%t@%c:%L-%M(?)|%m%n";

	private String contextTag = null;
	private String extraTag = null;
	private String defaultTag = null;

	static
	{
		loadProperties();
	}
	
	/**
	 * Null or unknown names fall back to DEBUG, the lowest level; VERBOSE also maps to DEBUG
	 * because there is no separate verbose level.
	 */
	private static int parseLevel(String level)
	{
		if ("VERBOSE".equalsIgnoreCase(level))
		{
			return DEBUG_LEVEL;
		}
		else if ("DEBUG".equalsIgnoreCase(level))
		{
			return DEBUG_LEVEL;
		}
		else if ("INFO".equalsIgnoreCase(level))
		{
			return INFO_LEVEL;
		}
		else if ("WARN".equalsIgnoreCase(level))
		{
			return WARN_LEVEL;
		}
		else if ("ERROR".equalsIgnoreCase(level))
		{
			return ERROR_LEVEL;
		}
		else if ("FATAL".equalsIgnoreCase(level))
		{
			return FATAL_LEVEL;
		}
		else
		{
			return DEBUG_LEVEL;
		}
	}

	private static String classNameOf(StackTraceElement element)
	{
		// Drops everything from the first '$' on, so inner and anonymous classes log under their
		// outer class name; for example, "a.b.Outer$1" becomes "a.b.Outer".
		return element == null ? "" : element.getClassName().replaceAll("\\$.*", "");
	}

	private static String formatMessage(StackTraceElement element, String level, String format, String msg)
	{
		String t = "";
		try
		{
			// level, thread, line separator and date
			t = format.replace("%p", level);
			// Each replace covers every occurrence of its placeholder, not just the first.
			t = t.replace("%t", Thread.currentThread().getName());
			t = t.replace("%n", System.getProperty("line.separator"));
			t = t.replace("%d", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new java.util.Date()));

			// callee
			if (element == null)
			{
				t = t.replace("%c", "noclass");
				t = t.replace("%F", "no");
				t = t.replace("%M", "nomethod");
				t = t.replace("%L", "0");
			}
			else
			{
				// Strips the package, so "a.b.Outer$1" becomes "Outer$1", unlike the log tag,
				// which keeps the package and drops the suffix. A null file name makes replace
				// throw, and the catch below handles that.
				t = t.replace("%c", element.getClassName().replaceAll("^.*\\.", ""))
						.replace("%F", element.getFileName())
						.replace("%M", element.getMethodName())
						.replace("%L", "" + element.getLineNumber());
			}

			// message
			t = t.replace("%m", msg);

		}
		catch (Exception x)
		{
			// t still holds whatever was built before the failure and is returned, possibly
			// without the message; a null format returns an empty string.
			Log.w("", "throws Exception when combine msg:" + t); //$NON-NLS-1$
			Log.w("", "throws Exception when combine msg:" + msg); //$NON-NLS-1$
		}
		return t;
	}

	private static void loadProperties()
	{
		// A relative name resolves against this class's package, so the file must sit in the
		// net/wellenia/tools resource path.
		InputStream in = MyLog.class.getResourceAsStream("log.properties"); //$NON-NLS-1$

		// Without the file all defaults stay, so only WARN and above are logged.
		if (in == null)
		{
			Log.w("", "not found: log.properties"); //$NON-NLS-1$
			return;
		}

		Properties p = new Properties();
		try
		{
			// Only load can throw here, and it runs before any field is assigned, so a failed read
			// leaves every default in place.
			p.load(in);

			String v = p.getProperty("stdout.level"); //$NON-NLS-1$
			if (v != null)
				logLevel = parseLevel(v);

			v = p.getProperty("stdout.tag.name"); //$NON-NLS-1$
			if (v != null)
				tag = v;

			v = p.getProperty("stdout.VERBOSE.format");
			if (v != null)
				verboseFormat = v;

			v = p.getProperty("stdout.DEBUG.format");
			if (v != null)
				debugFormat = v;

			v = p.getProperty("stdout.INFO.format"); //$NON-NLS-1$
			if (v != null)
				infoFormat = v;

			v = p.getProperty("stdout.WARN.format"); //$NON-NLS-1$
			if (v != null)
				warnFormat = v;

			v = p.getProperty("stdout.ERROR.format"); //$NON-NLS-1$
			if (v != null)
				errorFormat = v;

			Log.d("", "logLevel=" + p.getProperty("stdout.level") + "," + logLevel);

		}
		catch (Exception x)
		{
			Log.w("", "load log.properties error: " + x.getMessage()); //$NON-NLS-1$
			return;
		}
	}

	public static void debug(String tag, String msg)
	{
		// Levels compare as numbers: with the default WARN (300), debug (100) and info (200) print
		// nothing, while warn, error and errorMessage log.
		if (DEBUG_LEVEL >= logLevel)
		{
			StackTraceElement el = callerElement();
			Log.d(classNameOf(el), formatMessage(el, "DEBUG", debugFormat, msg));
		}
	}

	public static void error(String tag, String msg, Throwable throwable)
	{
		if (ERROR_LEVEL >= logLevel)
		{
			StackTraceElement el = callerElement();
			Log.e(classNameOf(el), formatMessage(el, "ERROR", errorFormat, msg + Log.getStackTraceString(throwable)));
		}
	}

	private static StackTraceElement callerElement()
	{
		// Index 0 is this method and index 1 is the public logging method, so index 2 is its
		// caller; this holds only while callerElement is called directly from those methods.
		StackTraceElement[] elements = new Throwable().getStackTrace();
		if (elements != null && elements.length > 2)
		{
			return elements[2];
		}
		return null;
	}

	public static void info(String tag, String msg)
	{
		if (INFO_LEVEL >= logLevel)
		{
			StackTraceElement el = callerElement();
			Log.i(classNameOf(el), formatMessage(el, "INFO", infoFormat, msg));
		}
	}

	public static void warn(String tag, String msg)
	{
		if (WARN_LEVEL >= logLevel)
		{
			StackTraceElement el = callerElement();
			Log.w(classNameOf(el), formatMessage(el, "WARN", warnFormat, msg));
		}
	}

	public static void errorMessage(String tag, String msg)
	{
		if (ERROR_LEVEL >= logLevel)
		{
			StackTraceElement el = callerElement();
			Log.e(classNameOf(el), formatMessage(el, "ERROR", errorFormat, msg));
		}
	}
}
