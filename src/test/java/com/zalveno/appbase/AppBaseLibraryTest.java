/*
 * Runs a real HTTP round trip through the library. Each test starts a JDK HttpServer on a free
 * local port and points the protocol host's preference at it. It then sends a HotelProtocol
 * through an AppBaseHandler and checks which callback fires. The server replies with the status
 * and body the test sets and records every request, so a test can check the request as well as how
 * the reply was parsed or rejected.
 */
package com.zalveno.appbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.zalveno.appbase.prj.png.model.HotelData;
import com.zalveno.appbase.prj.png.protocol.HotelProtocol;
import com.zalveno.testing.Await;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * A library protocol (png HotelProtocol) sent through AppBaseHandler to a local HTTP endpoint; its
 * host is routed there by the "settings" preference host.iptv.example.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppBaseLibraryTest {
	private HttpServer server;
	/**
	 * volatile because the server answers on its own thread while the test thread sets these.
	 */
	private volatile int status = 200;
	private volatile String body = "";
	private final List<String> paths = new ArrayList<String>();

	/**
	 * Callback names in the order they arrive; each test waits for the first one and expects
	 * exactly one.
	 */
	private final List<String> calls = new ArrayList<String>();
	private IProtocol received;

	private final IAppBaseCallback callback = new IAppBaseCallback() {
		@Override
		public void onProtocolSucceed(IProtocol protocol) {
			calls.add("succeed");
			received = protocol;
		}

		@Override
		public void onProtocolFailed(IProtocol protocol) {
			calls.add("failed");
			received = protocol;
		}

		@Override
		public void onHttpFailed(IProtocol protocol) {
			calls.add("http");
			received = protocol;
		}
	};

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, which is read back later through getAddress.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			synchronized (paths) {
				paths.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			// A length of -1 tells HttpServer there is no body, which the empty default reply
			// needs.
			exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
			if (bytes.length > 0) {
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
			exchange.close();
		});
		server.start();
		Context context = RuntimeEnvironment.getApplication();
		// commit writes the preference synchronously before the protocol is sent, so the host is
		// already routed to this server.
		context.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
				.putString("host.iptv.example", "127.0.0.1:" + server.getAddress().getPort())
				.commit();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void protocolReachesSucceedWithParsedModel() {
		body = "{\"hotel\":{\"left\":[{\"id\":\"7\",\"title\":\"Lobby\",\"type\":2,"
				+ "\"picUrl\":\"p.png\",\"linkUrl\":\"l.html\"}],\"right\":[]},"
				+ "\"channel\":\"http://127.0.0.1/c\",\"video\":\"\",\"traveling\":\"\",\"appcenter\":\"\"}";
		HotelProtocol hotel = new HotelProtocol(RuntimeEnvironment.getApplication());
		hotel.send(new AppBaseHandler(callback));

		// The callback arrives asynchronously; Await.until blocks until the first one has been
		// recorded.
		Await.until(() -> !calls.isEmpty());
		assertEquals("[succeed]", calls.toString());
		assertSame(hotel, received);
		// Exactly one request was made, a GET to this path.
		assertEquals("[GET /hotel_t.shtml]", paths.toString());
		HotelData data = (HotelData) received.getData();
		assertEquals(1, data.getLeftItems().size());
		assertEquals("7", data.getLeftItems().get(0).getId());
		assertEquals("Lobby", data.getLeftItems().get(0).getTitle());
		assertEquals(2, data.getLeftItems().get(0).getType());
		assertTrue(data.getRightItems().isEmpty());
	}

	@Test
	public void httpErrorReachesHttpFailed() {
		// A 500 status must end in onHttpFailed, with the code kept on the protocol and isSuccess
		// false.
		status = 500;
		body = "oops";
		HotelProtocol hotel = new HotelProtocol(RuntimeEnvironment.getApplication());
		hotel.send(new AppBaseHandler(callback));

		Await.until(() -> !calls.isEmpty());
		assertEquals("[http]", calls.toString());
		assertEquals(500, received.getCode());
		assertTrue(!received.isSuccess());
	}

	@Test
	public void unparsableReplyReachesProtocolFailed() {
		// A 200 reply that is not JSON passes the HTTP stage but fails parsing, so
		// onProtocolFailed fires with code 200.
		body = "<html>not json</html>";
		HotelProtocol hotel = new HotelProtocol(RuntimeEnvironment.getApplication());
		hotel.send(new AppBaseHandler(callback));

		Await.until(() -> !calls.isEmpty());
		assertEquals("[failed]", calls.toString());
		assertEquals(200, received.getCode());
	}
}
