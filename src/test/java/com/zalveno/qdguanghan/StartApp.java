/*
 * Runs the whole app start-up by hand against a local StandInServer and leaves screenshots behind,
 * rather than checking results. The server starts first and the app's settings are pointed at it
 * before anything launches, so every request the app makes goes to that server. One AppRunner then
 * drives the app's clock: it launches the entry activity, lets it run for a fixed time, and waits
 * up to a minute for MainActivity. It then stops following new activities, runs the home for the
 * chosen time and saves both screens. The runner and server are always shut down, even if the home
 * never opens.
 */
package com.zalveno.qdguanghan;

import android.app.Activity;
import android.app.Application;

import com.zalveno.qdguanghan.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import standin.StandInServer;

/**
 * The start command (README): starts the stand-in server on 127.0.0.1, points the app's settings
 * at it and runs the app in Robolectric from the manifest's Application and launcher activity until
 * the start-up chain has opened the home screen. Prints each activity reached and saves a PNG of
 * each screen under target/. Run only on its own:
 * <pre>mvn -B -ntp test -Dtest=StartApp</pre>
 * Options: -Dstandin.port=PORT (default: a free port), -Dstart.seconds=N (app time to keep the
 * home running before its picture, default 5).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		// Integer.getInteger returns 0 when standin.port is unset, which the class comment
		// documents as picking a free port.
		StandInServer.start(Integer.getInteger("standin.port", 0));
		System.out.println("stand-in server: " + StandInServer.url());
		Application app = RuntimeEnvironment.getApplication();
		// This must come before launch(), so the splash's first requests already go to this
		// server.
		AppRunner.pointSettingsAt(app, StandInServer.url(), StandInServer.hostAndPort());

		AppRunner runner = new AppRunner();
		try {
			Activity splash = runner.launch();
			// The splash stays at least 2 s (app time) after its ads arrive: its picture comes at 1 s.
			runner.runFor(1000);
			// The splash is saved at 1 s of app time, inside the at-least-2 s window described
			// above, so it is still on screen.
			save(splash, 1);

			// The timeout is in the runner's app time, like runFor; 60000 means one minute.
			boolean home = runner.runUntil(() -> runner.find(MainActivity.class) != null, 60000);
			if (!home) {
				// The message lists the activities reached, showing where the chain stopped.
				throw new AssertionError("the home screen did not open; reached: " + runner.reached());
			}
			// The home is where the start ends: screens it opens by itself (e.g. the live channel's
			// player) are printed, not started.
			runner.setStartingActivities(false);
			// Multiplying by 1000L keeps the millisecond count in long arithmetic; the default of
			// 5 gives 5000 ms.
			runner.runFor(Integer.getInteger("start.seconds", 5) * 1000L);
			save(runner.find(MainActivity.class), 2);
			System.out.println("activities reached: " + runner.reached());
		} finally {
			// Closing the runner before stopping the server ends the app's activity before its
			// server goes away.
			runner.close();
			StandInServer.stop();
		}
	}

	private static void save(Activity activity, int n) throws Exception {
		// The name holds the step number and the activity's simple name, for example
		// target/start-2-MainActivity.png.
		File file = AppRunner.savePng(activity,
				new File("target/start-" + n + "-" + activity.getClass().getSimpleName() + ".png"));
		System.out.println("screen saved: " + file.getAbsolutePath());
	}
}
