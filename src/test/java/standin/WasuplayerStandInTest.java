package standin;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.wasuplayer.protocol.AdLinks;
import com.zalveno.appbase.prj.wasuplayer.protocol.AdVideo;
import com.zalveno.appbase.prj.wasuplayer.protocol.FreePlayUrlProtocol;
import com.zalveno.appbase.prj.wasuplayer.protocol.IProtocolConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** wasuplayer ad links (JSON), ad video (XML) and free play URL (JSON array) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WasuplayerStandInTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StandInCalls.startAndRoute(context);
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	@Test
	public void adsAndFreePlayUrl() {
		IProtocolConfig config = new IProtocolConfig() {
			@Override
			public String getAdLinksUrl() {
				return StandInServer.url() + "/adlinks";
			}
		};
		// the wasuplayer models keep what they parsed to themselves: success is what can be read
		StandInCalls.ok(new AdLinks(context, config));
		StandInCalls.ok(new AdVideo(context).setUrl(StandInServer.url() + "/ad/wasu.xml"));

		FreePlayUrlProtocol free = new FreePlayUrlProtocol(context);
		free.setBaseUrl(StandInServer.url() + "/wasu/freeplay");
		free.setVideoId("v1");
		StandInCalls.ok(free);
		// The last logged request must be a GET on the base path, which shows that the protocol
		// used the base URL it was given and the GET method.
		assertTrue(lastRequest().startsWith("GET /wasu/freeplay"));
	}

	/**
	 * Cuts the last log line at its first space, so a line "x GET /a" gives "GET /a". An empty log
	 * makes get(-1) throw.
	 */
	private static String lastRequest() {
		java.util.List<String> log = StandInServer.logLines();
		String line = log.get(log.size() - 1);
		return line.substring(line.indexOf(' ') + 1);
	}
}
