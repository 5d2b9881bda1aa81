package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.upm.app.Upm;
import com.zalveno.appbase.prj.upm.model.CheckOrderStateData;
import com.zalveno.appbase.prj.upm.model.LoginData;
import com.zalveno.appbase.prj.upm.model.MarketingPlanData;
import com.zalveno.appbase.prj.upm.model.PlayMediaStateData;
import com.zalveno.appbase.prj.upm.model.RegisterData;
import com.zalveno.appbase.prj.upm.model.TokenRenewData;
import com.zalveno.appbase.prj.upm.model.CheckADFreeData;
import com.zalveno.appbase.prj.upm.protocol.CheckADFree;
import com.zalveno.appbase.prj.upm.protocol.CheckOrderState;
import com.zalveno.appbase.prj.upm.protocol.GetAllMarketingPlan;
import com.zalveno.appbase.prj.upm.protocol.IUpmProtocolConfig;
import com.zalveno.appbase.prj.upm.protocol.Login;
import com.zalveno.appbase.prj.upm.protocol.PlayMediaState;
import com.zalveno.appbase.prj.upm.protocol.Register;
import com.zalveno.appbase.prj.upm.protocol.TokenRenew;
import com.zalveno.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * UPM through the library's own protocol classes against the stand-in: device register and login
 * (plain, hands out the RSA public key), then encrypted requests; payment answers come back unpaid
 * until the test itself marks them paid.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class UpmStandInTest {
	private Context context;
	private IUpmProtocolConfig config;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		StandInCalls.startAndRoute(context);
		// Encryption stays enabled and debug mode is off, so the calls after login take the
		// encrypted path.
		config = new IUpmProtocolConfig() {
			@Override
			public boolean isDebugMode() {
				return false;
			}

			@Override
			public String getServerUrl() {
				return StandInServer.url();
			}

			@Override
			public String getTvId() {
				return "test-tv-0001";
			}

			@Override
			public String getSiteId() {
				return "site-1";
			}

			@Override
			public boolean isEncryptDisabled() {
				return false;
			}
		};
	}

	@After
	public void tearDown() {
		StandInServer.stop();
	}

	@Test
	public void signInThenEncryptedPaymentsComeBackUnpaid() {
		Register register = StandInCalls.ok(new Register(context, config).setWifiMac("00:11:22:33:44:55"));
		assertFalse(((RegisterData) register.getData()).getDeviceId().isEmpty());

		Login login = StandInCalls.ok(new Login(context, config).setDeviceId("dev-1"));
		LoginData loginData = (LoginData) login.getModel();
		assertEquals(0, loginData.getCode());
		// This version "1" is the one the token renewal later reports through getVersion.
		assertEquals("1", loginData.getEncryptV());
		assertFalse(loginData.getPublicKey().isEmpty());

		// from here on the bodies go RSA-encrypted (V = 1) and the answers come back encrypted
		TokenRenew renew = StandInCalls.ok(new TokenRenew(context, config).setUserKey("uk-1").setDeviceId("dev-1")
				.setToken("old"));
		TokenRenewData renewed = (TokenRenewData) renew.getData();
		assertEquals(0, renewed.getCode());
		assertFalse(renewed.getToken().isEmpty());
		assertEquals("1", renew.getVersion());

		GetAllMarketingPlan plans = StandInCalls.ok(new GetAllMarketingPlan(context, config));
		// optJSONArray gives null when "data" is missing, so that case ends in an exception, not a
		// failed assertion.
		assertTrue(((MarketingPlanData) plans.getModel()).getJson().optJSONArray("data").length() > 0);

		CheckOrderState order = StandInCalls.ok(new CheckOrderState(context, config).setUserKey("uk-1").setDeviceId("dev-1"));
		assertEquals(UpmService.UNPAID, ((CheckOrderStateData) order.getModel()).getCode());

		PlayMediaState media = StandInCalls.ok(new PlayMediaState(context, config).setUserKey("uk-1").setDeviceId("dev-1"));
		assertEquals(UpmService.UNPAID, ((PlayMediaStateData) media.getModel()).getCode());

		CheckADFree adFree = StandInCalls.ok(new CheckADFree(context, config).setUserKey("uk-1"));
		// optInt yields 0 both for a 0 and for a missing field, so this only shows that the device
		// is not reported ad-free.
		assertEquals(0, ((CheckADFreeData) adFree.getModel()).getJson().optInt("isFree"));

		// only the test's own call marks it paid
		StandInServer.setPaid(true);
		CheckOrderState paid = StandInCalls.ok(new CheckOrderState(context, config).setUserKey("uk-1").setDeviceId("dev-1"));
		assertEquals(0, ((CheckOrderStateData) paid.getModel()).getCode());
	}

	@Test
	public void deviceRegisterAndLoginSendTheMacs() {
		// The callback sets this regardless of isSuccessed, so the wait ends on any login result
		// and the log check runs either way.
		boolean[] done = {false};
		new Upm(context, config).login(new Upm.UpmCallbackAdapter() {
			@Override
			public void onLoginResult(boolean isSuccessed, String encryptV, String publicKey, int status, String msg) {
				done[0] = true;
			}
		});
		Await.until(() -> done[0]);
		// The MACs are this host's ("" where it has no such interface), never left out.
		String log = StandInServer.logLines().toString();
		// Only the presence of each key is checked, not its value, so an empty MAC still passes.
		assertTrue(log, log.contains("\"wifiMac\":") && log.contains("\"eth0Mac\":"));
		assertTrue(log, log.contains("\"mac\":"));
	}
}
