/*
 * Runs ProgramInfoProtocol, AdLinks and AdVideo against StandInServer. setUp saves the static
 * ProgramInfoProtocol.host and points it at the server. tearDown puts it back before stopping the
 * server, so later tests see the old host. A known asset must parse with code 200 and tags, an
 * unknown one must report StandInCalls.FAILED, and the ad calls are given full server URLs.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.programinfo.model.AdLinksData;
import com.zalveno.appbase.prj.programinfo.model.ProgramInfoData;
import com.zalveno.appbase.prj.programinfo.protocol.AdLinks;
import com.zalveno.appbase.prj.programinfo.protocol.AdVideo;
import com.zalveno.appbase.prj.programinfo.protocol.ProgramInfoProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** programinfo play data, ad links and the ad video XML against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ProgramInfoStandInTest {
	private Context context;
	private String savedHost;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StandInCalls.startAndRoute(context);
		// host is static and shared by every ProgramInfoProtocol, so its old value is kept to be
		// restored.
		savedHost = ProgramInfoProtocol.host;
		// the library's own switch for its host
		ProgramInfoProtocol.host = StandInServer.hostAndPort();
	}

	@After
	public void tearDown() {
		ProgramInfoProtocol.host = savedHost;
		StandInServer.stop();
	}

	@Test
	public void playDataAndAds() {
		ProgramInfoProtocol info = StandInCalls.ok(new ProgramInfoProtocol(context).setAssetId("A001"));
		ProgramInfoData data = info.getData();
		// The code must be 200, and the data object must hold a non-empty tag array.
		assertEquals(200, data.getCode());
		assertTrue(data.getJson().optJSONObject("data").optJSONArray("tag").length() > 0);

		// an unknown asset: the answer's code is not 200, so the protocol reports failure
		assertEquals(StandInCalls.FAILED, StandInCalls.send(new ProgramInfoProtocol(context).setAssetId("nope")));

		// AdLinks takes a full URL, so it bypasses the routed hosts.
		AdLinks links = StandInCalls.ok(new AdLinks(context).setUrl(StandInServer.url() + "/ad/links"));
		assertTrue(((AdLinksData) links.getModel()).getJson().has("adUrls"));

		AdVideo video = new AdVideo(context).setUrl(StandInServer.url() + "/ad/video.xml");
		// For the XML ad video only the call's success is checked.
		StandInCalls.ok(video);
	}
}
