/*
 * Sends MenuList with role id 3 to StandInServer and checks the JSON answer: its status, the role
 * id echoed back and a non-empty menu list. The base URL comes from a config object, not from a
 * host setting.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.gochinatv.model.MenuListData;
import com.zalveno.appbase.prj.gochinatv.protocol.IProtocolConfig;
import com.zalveno.appbase.prj.gochinatv.protocol.MenuList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The gochinatv menu list against the stand-in (base URL from the config, as the app's Config gives it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class GochinatvStandInTest {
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
	public void menuList() {
		IProtocolConfig config = new IProtocolConfig() {
			@Override
			public String getBaseUrl() {
				// The URL is read at call time, so it names the server started in setUp.
				return StandInServer.url();
			}
		};
		MenuList menus = StandInCalls.ok(new MenuList(context, config).setRoleId(3));
		MenuListData data = (MenuListData) menus.getModel();
		// The answer's status must be 1000.
		assertEquals(1000, data.getJson().optInt("status"));
		// The role id in the answer must equal the one the request set.
		assertEquals(3, data.getJson().optInt("roleId"));
		assertTrue(data.getJson().optJSONArray("menuList").length() > 0);
	}
}
