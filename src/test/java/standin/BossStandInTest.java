package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.zalveno.appbase.prj.boss.app.Boss;
import com.zalveno.appbase.prj.boss.pay.model.CreateTradeData;
import com.zalveno.appbase.prj.boss.pay.model.GetAuthstateData;
import com.zalveno.appbase.prj.boss.pay.model.ModelBase;
import com.zalveno.appbase.prj.boss.pay.protocol.CloseTradeProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.CreateTradeProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.GetAuthStateProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.PayProtocol;
import com.zalveno.appbase.prj.boss.pay.protocol.QueryPayResultProtocol;
import com.zalveno.appbase.prj.boss.user.model.BossVIPData;
import com.zalveno.appbase.prj.boss.user.protocol.BossVIPProtocol;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Boss pay and boss VIP through the library's protocol classes against the stand-in (hosts
 * pay.example and html5-epg.test.example routed by the settings): a trade is created, but paying,
 * the pay result, the authorisation and VIP come back not paid / not granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BossStandInTest {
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
	public void payComesBackUnpaid() {
		CreateTradeProtocol create = new CreateTradeProtocol(context).setAmount(0.01f).setSubject("stand-in test");
		create.setTvId("test-tv-0001").setUserKey("uk-1");
		StandInCalls.ok(create);
		String tradeNo = ((CreateTradeData) create.getModel()).getTradeNo();
		assertFalse(tradeNo.isEmpty());

		PayProtocol pay = new PayProtocol(context).setTradeNo(tradeNo);
		StandInCalls.ok(pay);
		// Code 1 is the not-paid answer, both here and from the result query.
		assertEquals(1, ((ModelBase) pay.getModel()).getCode());

		QueryPayResultProtocol query = new QueryPayResultProtocol(context).setTradeNo(tradeNo);
		StandInCalls.ok(query);
		assertEquals(1, ((ModelBase) query.getModel()).getCode());

		GetAuthStateProtocol auth = new GetAuthStateProtocol(context);
		StandInCalls.ok(auth);
		assertFalse(((GetAuthstateData) auth.getModel()).isSuccess());

		StandInCalls.ok(new CloseTradeProtocol(context).setTradeNo(tradeNo));
	}

	@Test
	public void vipComesBackNotVip() {
		BossVIPProtocol vip = StandInCalls.ok(new BossVIPProtocol(context).setTvId("test-tv-0001").setUserKey("uk-1"));
		assertFalse(((BossVIPData) vip.getModel()).getVip());

		StandInServer.setVip(true);
		BossVIPProtocol again = StandInCalls.ok(new BossVIPProtocol(context).setTvId("test-tv-0001").setUserKey("uk-1"));
		assertTrue(((BossVIPData) again.getModel()).getVip());
	}

	@Test
	public void unpaidTradeIsPolledWithoutBlockingTheMainThread() throws InterruptedException {
		Boss boss = new Boss(context, "test-tv-0001", "uk-1");
		// Held in an array so the callback can write it; -1 means no answer yet.
		int[] result = {-1};
		boss.pay(0.01f, "stand-in test", code -> result[0] = code);
		long start = System.currentTimeMillis();
		// Each turn moves the looper's clock on by 3 s, which runs any poll Boss posted, then
		// sleeps briefly so work on other threads can progress; the loop gives up after 30 s of
		// real time.
		while (result[0] == -1 && System.currentTimeMillis() - start < 30000) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			Thread.sleep(20);
		}
		assertEquals(1, result[0]);
		// The five unpaid answers are polled 3 s apart on the looper's clock, not by sleeping on
		// the main thread.
		assertTrue(System.currentTimeMillis() - start < 6000);
	}
}
