/*
 * Starts StandInServer and routes the hosts with StandInCalls.startAndRoute, sends one
 * LocationProtocol request that must succeed, and checks the city and province that LocationData
 * then holds. LocationData is read through static getters, so the values come from state the
 * request leaves behind.
 */
package standin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.baidu.model.LocationData;
import com.zalveno.appbase.prj.baidu.protocol.LocationProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The baidu location lookup against the stand-in (opendata.baidu.com routed by the settings). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BaiduStandInTest {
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
	public void location() {
		StandInCalls.ok(new LocationProtocol(context));
		assertEquals("德阳", LocationData.getCity());
		assertEquals("四川省", LocationData.getProvince());
	}
}
