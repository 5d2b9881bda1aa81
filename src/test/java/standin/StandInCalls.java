package standin;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.testing.Await;

/**
 * Test helper for the stand-in server tests: starts the stand-in, points the settings at it
 * ("host.&lt;host&gt;" keys in prefs "settings") and sends a library protocol, waiting for its
 * answer on the main looper.
 */
final class StandInCalls {
	static final int SUCCEED = 1;
	static final int FAILED = 2;
	static final int HTTP_FAILED = 3;

	private StandInCalls() {
	}

	/** Starts the stand-in and routes every host the library names to it. */
	static void startAndRoute(Context context) {
		StandInServer.start(0);
		android.content.SharedPreferences.Editor e = context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit();
		e.putString("server_url", StandInServer.url() + "/action.do");
		for (String host : new String[] {"pay.example", "html5-epg.test.example", "iptv.example",
				"ylkp-stb.tvportal.example", "203.0.113.10", "opendata.baidu.com", "stats.example", "tv.portal.example"}) {
			e.putString("host." + host, StandInServer.hostAndPort());
		}
		// commit writes synchronously, so the routes are stored before the first protocol reads
		// them.
		e.commit();
	}

	/** Sends p and waits; returns 1 (succeed), 2 (failed) or 3 (HTTP failed). */
	static int send(Protocol p) {
		// A one-element array lets the anonymous callbacks write the outcome; 0 means no callback
		// has run yet.
		final int[] result = {0};
		p.execute(new AppBaseHandler(new IAppBaseCallback() {
			@Override
			public void onProtocolSucceed(IProtocol protocol) {
				result[0] = SUCCEED;
			}

			@Override
			public void onProtocolFailed(IProtocol protocol) {
				result[0] = FAILED;
			}

			@Override
			public void onHttpFailed(IProtocol protocol) {
				result[0] = HTTP_FAILED;
			}
		}));
		Await.until(() -> result[0] != 0);
		return result[0];
	}

	/** Sends p and asserts that it succeeded. */
	static <T extends Protocol> T ok(T p) {
		// The message names the protocol class and the code meanings, so a 3 reads as an HTTP
		// failure of that class.
		assertEquals(p.getClass().getSimpleName() + " (1 succeed, 2 failed, 3 http failed)", SUCCEED, send(p));
		return p;
	}
}
