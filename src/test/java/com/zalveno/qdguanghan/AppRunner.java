/*
 * Drives the whole app under Robolectric in place of the system. pointSettingsAt writes the
 * settings the app reads, and launch starts the manifest's launcher activity. runUntil and runFor
 * then advance the main looper in 50 ms steps. After each step, step takes every intent the app
 * passed to startActivity from the shadow application, builds and sets up those in the app's own
 * package, and destroys any activity that has called finish. controllers keeps every
 * ActivityController in start order. current and find search it from newest to oldest, and close
 * tears down whatever is still alive.
 */
package com.zalveno.qdguanghan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the host's part for the app under Robolectric: points the app's settings at a server,
 * starts the manifest's launcher activity, and starts each activity the app asks for (the way
 * the system would), while the main looper's clock runs on.
 */
public class AppRunner {
	/** Every host the code names, each pointed at the stand-in by a "host.&lt;host&gt;" setting. */
	public static final String[] HOSTS = {"pay.example", "html5-epg.test.example", "iptv.example",
			"ylkp-stb.tvportal.example", "203.0.113.10", "opendata.baidu.com", "stats.example",
			"tv.portal.example"};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Appended by start and never pruned, so destroyed activities stay in the list; current and
	 * find skip them.
	 */
	private final List<ActivityController<? extends Activity>> controllers =
			new ArrayList<ActivityController<? extends Activity>>();
	/**
	 * Simple class names, added only after an activity's setup has returned.
	 */
	private final List<String> reached = new ArrayList<String>();
	private boolean quiet = false;
	/**
	 * true by default; when false, step only prints the intents the app asks for and starts none.
	 */
	private boolean startingActivities = true;

	/**
	 * Writes the "settings" prefs: server_url = base + "/action.do", host.&lt;host&gt; = hostAndPort;
	 * and sets the device's heap size property as a TV device has it.
	 */
	public static void pointSettingsAt(Context context, String baseUrl, String hostAndPort) {
		// commit writes synchronously, so the values are in place before launch starts the first
		// activity.
		SharedPreferences.Editor editor = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
		editor.putString("server_url", baseUrl + "/action.do");
		for (String host : HOSTS) {
			editor.putString("host." + host, hostAndPort);
		}
		editor.commit();
		ShadowSystemProperties.override("dalvik.vm.heapsize", "512m");
	}

	public void setQuiet(boolean quiet) {
		this.quiet = quiet;
	}

	/** false: activities the app asks for from now on are only printed, not started. */
	public void setStartingActivities(boolean startingActivities) {
		this.startingActivities = startingActivities;
	}

	/** Starts the activity the manifest names as launcher, as the system's launcher would. */
	public Activity launch() {
		// Null when the manifest declares no MAIN/LAUNCHER activity for this package.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		if (intent == null) {
			throw new IllegalStateException("the manifest names no launcher activity");
		}
		return start(intent);
	}

	private Activity start(Intent intent) {
		ComponentName component = intent.getComponent();
		Class<? extends Activity> cls;
		try {
			// Loads the intent's class by name; a class that is not an Activity fails in
			// asSubclass with a ClassCastException.
			cls = Class.forName(component.getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException("no activity class " + component.getClassName(), e);
		}
		// Built with the intent, so the activity's getIntent returns it with its extras.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		controllers.add(controller);
		// setup takes the activity through create, start, resume and on to visible before start
		// returns.
		controller.setup();
		reached.add(cls.getSimpleName());
		if (!quiet) {
			System.out.println("activity reached: " + cls.getName());
		}
		return controller.get();
	}

	/** Names of the activities started so far, in order. */
	public List<String> reached() {
		return reached;
	}

	/** The newest activity that is not finishing, or null. */
	public Activity current() {
		// Newest first, so the most recently started live activity wins; finishing activities are
		// skipped even before step destroys them.
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			if (!a.isFinishing() && !a.isDestroyed()) {
				return a;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T find(Class<T> cls) {
		for (int i = controllers.size() - 1; i >= 0; i--) {
			Activity a = controllers.get(i).get();
			// Unlike current, this also returns an activity that is finishing but not yet
			// destroyed.
			if (cls.isInstance(a) && !a.isDestroyed()) {
				return (T) a;
			}
		}
		return null;
	}

	/**
	 * Runs the main looper's clock on in steps of 50 ms (with a little real time for network
	 * threads), starting the activities the app asks for, until cond holds or realMillis pass.
	 */
	public boolean runUntil(BooleanSupplier cond, long realMillis) {
		// The deadline is in wall-clock time, not looper time. Each step also sleeps 10 ms, so a
		// loop that never meets cond still ends.
		long end = System.currentTimeMillis() + realMillis;
		while (true) {
			// cond is checked only after a step, so at least one step always runs, even when cond
			// already holds.
			step();
			if (cond.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
		}
	}

	/** Runs the clock on by about millis of app time. */
	public void runFor(long millis) {
		// Rounds up to whole 50 ms steps: runFor(1500) runs 30 steps, and runFor(1520) runs 31,
		// which is 1550 ms of looper time.
		for (long t = 0; t < millis; t += 50) {
			step();
		}
	}

	private void step() {
		// Advances the paused main looper's clock and runs every task that falls due within the 50
		// ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Intent next;
		// Drains the whole queue, including intents sent by activities started earlier in this
		// same loop.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() == null) {
				// An implicit intent is resolved against the package manager; if nothing matches,
				// the component stays null and the intent is only printed.
				next.setComponent(next.resolveActivity(app.getPackageManager()));
			}
			// Only intents naming a component in the app's own package are started; intents meant
			// for other packages are never built here.
			if (startingActivities && next.getComponent() != null
					&& app.getPackageName().equals(next.getComponent().getPackageName())) {
				start(next);
			} else if (!quiet) {
				System.out.println("activity asked for (not started here): " + next);
			}
		}
		for (ActivityController<? extends Activity> c : controllers) {
			Activity a = c.get();
			// An activity that called finish is moved through pause, stop and destroy here, since
			// nothing else in the test drives its lifecycle.
			if (a.isFinishing() && !a.isDestroyed()) {
				c.pause().stop().destroy();
			}
		}
		try {
			// A short real pause lets background threads such as network calls make progress; an
			// interrupt is re-flagged rather than lost.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Finishes and destroys every activity still alive. */
	public void close() {
		for (ActivityController<? extends Activity> c : controllers) {
			Activity a = c.get();
			if (!a.isDestroyed()) {
				// Failures are caught per activity, so one activity that throws while closing does
				// not stop the others from being torn down.
				try {
					a.finish();
					c.pause().stop().destroy();
				} catch (RuntimeException e) {
					System.out.println("closing " + a.getClass().getSimpleName() + ": " + e);
				}
			}
		}
	}

	/** Draws the activity's window into a PNG file (Robolectric native graphics). */
	public static File savePng(Activity activity, File file) throws IOException {
		View root = activity.getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		// A window that was never laid out has zero size, so it is measured and laid out at the
		// display's full size before drawing.
		if (w <= 0 || h <= 0) {
			DisplayMetrics dm = activity.getResources().getDisplayMetrics();
			w = dm.widthPixels;
			h = dm.heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			// PNG is lossless, so the quality value of 100 makes no difference to the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
		return file;
	}
}
