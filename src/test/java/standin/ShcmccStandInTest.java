/*
 * Checks the shcmcc update protocol and the FJ speed-up SOAP call against StandInServer. The
 * update test calls execute with a main-looper Handler and waits for its message, whose what must
 * be 200, before reading success and the parsed UpdateData. The speed-up test gives the protocol a
 * server URL through its config and a full SOAP body, then requires a successful call with a
 * model.
 */
package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.appbase.prj.shcmcc.model.FJSpeedupData;
import com.zalveno.appbase.prj.shcmcc.model.UpdateData;
import com.zalveno.appbase.prj.shcmcc.protocol.FJSpeedupProtocol;
import com.zalveno.appbase.prj.shcmcc.protocol.IShcmccProtocolConfig;
import com.zalveno.appbase.prj.shcmcc.protocol.UpdateProtocol;
import com.zalveno.testing.Await;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * shcmcc OTA update check (XML over the net/ path, host 203.0.113.10 routed by the settings) and
 * the FJ speed-up SOAP call (not granted) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class ShcmccStandInTest {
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
	public void otaUpdateCheck() {
		// The one-element array lets the handler write a value the wait can read. 0 means no
		// message yet, so a message whose what is 0 would never end the wait.
		final int[] what = {0};
		UpdateProtocol update = new UpdateProtocol(context);
		update.execute(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				what[0] = msg.what;
			}
		});
		// execute reports back through the handler, so the test waits on the recorded what.
		Await.until(() -> what[0] != 0);
		assertEquals(200, what[0]);
		assertTrue(update.isSuccess());
		UpdateData data = (UpdateData) update.getModel();
		assertEquals(200, data.getRespCode());
		// The parsed answer must name a file URL to download.
		assertFalse(data.getFileUrl().isEmpty());
	}

	@Test
	public void speedupNotGranted() {
		IShcmccProtocolConfig config = new IShcmccProtocolConfig() {
			@Override
			public String getServerUrl() {
				// The config gives the full speed-up path, so this call does not rely on the
				// routed hosts.
				return StandInServer.url() + "/shcmcc/speedup";
			}
		};
		FJSpeedupProtocol speedup = new FJSpeedupProtocol(context, config);
		// The request body is set in full before the call is sent.
		speedup.setRequestBody("<soap12:Envelope xmlns:soap12=\"http://www.w3.org/2003/05/soap-envelope\"><soap12:Body>"
				+ "<Speedup><cpspID>CP1</cpspID><servicecode>S1</servicecode></Speedup></soap12:Body></soap12:Envelope>");
		StandInCalls.ok(speedup);
		// The speed-up call only has to succeed and leave a parsed model.
		assertTrue(((FJSpeedupData) speedup.getModel()) != null);
	}
}
