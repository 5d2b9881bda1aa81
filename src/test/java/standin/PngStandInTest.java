/*
 * Reads the hotel page through HotelProtocol and then the channel, video, traveling and app center
 * pages, each through StandInCalls.ok, which returns the protocol it was given. The hotel page is
 * checked for left and right items. Each other page is checked for its own key in the parsed JSON.
 * The hotel call stays first, and the page protocols are built from the context alone.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.png.protocol.AppCenterProtocol;
import com.zalveno.appbase.prj.png.protocol.ChannelProtocol;
import com.zalveno.appbase.prj.png.protocol.HotelProtocol;
import com.zalveno.appbase.prj.png.protocol.TravelingProtocol;
import com.zalveno.appbase.prj.png.protocol.VideoProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The png hotel portal against the stand-in (iptv.example routed by the settings): the hotel page
 * names the other pages' URLs, which are then read.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class PngStandInTest {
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
	public void hotelThenItsPages() {
		HotelProtocol hotel = StandInCalls.ok(new HotelProtocol(context));
		assertFalse(hotel.getHotelData().getLeftItems().isEmpty());
		// The first left item's title must match the expected text.
		assertEquals("酒店介绍", hotel.getHotelData().getLeftItems().get(0).getTitle());
		assertFalse(hotel.getHotelData().getRightItems().isEmpty());

		ChannelProtocol channel = StandInCalls.ok(new ChannelProtocol(context));
		// The channel array must be present and non-empty.
		assertTrue(channel.getChannelData().getJson().optJSONArray("channel").length() > 0);
		VideoProtocol video = StandInCalls.ok(new VideoProtocol(context));
		// For video and traveling only the key's presence is checked, not its contents.
		assertTrue(video.getVideoData().getJson().has("video"));
		TravelingProtocol traveling = StandInCalls.ok(new TravelingProtocol(context));
		assertTrue(traveling.getTravelingData().getJson().has("traveling"));
		AppCenterProtocol apps = StandInCalls.ok(new AppCenterProtocol(context));
		// The app center array must be present and non-empty.
		assertTrue(apps.getAppCenterData().getJson().optJSONArray("appcenter").length() > 0);
	}
}
