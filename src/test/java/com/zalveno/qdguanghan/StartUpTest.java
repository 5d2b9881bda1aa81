/*
 * Checks the start-up chain end to end, once with a running StandInServer and once with an address
 * where nothing listens. Each test points the app's settings at the server's address, launches
 * through a quiet AppRunner and waits for MainActivity. With the server, the home's ViewPager must
 * end up with one page per root menu in stubs/server/data.json plus one more. Without it, the home
 * must still open and show a NetworkDialog. The runner is kept in a field so tearDown can close it
 * whichever way the test ends.
 */
package com.zalveno.qdguanghan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.support.v4.view.ViewPager;

import com.zalveno.qdguanghan.activity.MainActivity;
import com.zalveno.widget.NetworkDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.StandInServer;

/**
 * Start-up chain: splash (registration, token, login, ads) opens the home, which shows one page
 * per root menu plus the personal page; without a server the splash still opens the home and the
 * home shows the network dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	/**
	 * Stays null if a test fails before creating it; tearDown checks for that.
	 */
	private AppRunner runner;

	@After
	public void tearDown() {
		if (runner != null) {
			runner.close();
		}
		// stop() also runs after the no-server test, which has already stopped its server itself.
		StandInServer.stop();
	}

	private static int rootMenuCount() throws Exception {
		// Reads the same data file on disk that the expected page count is taken from, rather than
		// asking the app.
		String text = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
		JSONArray menus = new JSONObject(text).getJSONArray("menus");
		int n = 0;
		for (int i = 0; i < menus.length(); i++) {
			// optString gives an empty string for a menu without parentid, so only menus whose
			// parentid is exactly "0" count as roots.
			if ("0".equals(menus.getJSONObject(i).optString("parentid"))) {
				n++;
			}
		}
		return n;
	}

	@Test
	public void splashOpensHomeWithOnePagePerRootMenu() throws Exception {
		StandInServer.start(0);
		Application app = RuntimeEnvironment.getApplication();
		AppRunner.pointSettingsAt(app, StandInServer.url(), StandInServer.hostAndPort());
		runner = new AppRunner();
		runner.setQuiet(true);
		runner.launch();

		assertTrue("home not reached: " + runner.reached(),
				runner.runUntil(() -> runner.find(MainActivity.class) != null, 30000));
		// The chain must start at LoadingActivity, the first entry of reached().
		assertEquals("LoadingActivity", runner.reached().get(0));
		// From here on, activities the home opens by itself are not started, so MainActivity stays
		// the one inspected.
		runner.setStartingActivities(false);
		MainActivity main = runner.find(MainActivity.class);
		ViewPager pager = main.findViewById(R.id.view_pager);
		// The extra page is the personal page; for example 4 root menus give 5 pages.
		int expected = rootMenuCount() + 1;
		// The adapter is filled after the home opens, so this waits for the exact count. The
		// asserts below report a mismatch even if the wait times out.
		runner.runUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == expected, 15000);
		assertNotNull(pager.getAdapter());
		assertEquals(expected, pager.getAdapter().getCount());
	}

	@Test
	public void withoutServerSplashStillOpensHomeAndNetworkDialogShows() throws Exception {
		StandInServer.start(0);
		String url = StandInServer.url();
		String hostAndPort = StandInServer.hostAndPort();
		// Stopping right after taking the address leaves a URL where nothing listens, so every
		// request the app makes fails.
		StandInServer.stop();
		AppRunner.pointSettingsAt(RuntimeEnvironment.getApplication(), url, hostAndPort);
		runner = new AppRunner();
		runner.setQuiet(true);
		runner.launch();

		assertTrue("home not reached: " + runner.reached(),
				runner.runUntil(() -> runner.find(MainActivity.class) != null, 30000));
		// Only the newest dialog is checked, and it must be a NetworkDialog that is still showing.
		assertTrue(runner.runUntil(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d instanceof NetworkDialog && d.isShowing();
		}, 15000));
	}
}
