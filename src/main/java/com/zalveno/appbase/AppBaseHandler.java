/*
 * Delivers the outcome of protocol requests on the main thread. A finished request posts a Message
 * whose obj is the IProtocol, and handleMessage maps its what code to one of the three
 * IAppBaseCallback methods. Requests sent through the handler are recorded by track so cancelAll
 * can cancel them together. That list is guarded by the handler's own monitor, which track,
 * cancelAll, release and handleMessage all take. After release the callback is null, so messages
 * that still arrive are dropped without any call.
 */
package com.zalveno.appbase;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.android.volley.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Main-thread handler that turns protocol messages into {@link IAppBaseCallback} calls:
 * what 1 = reply received (succeed or failed per {@link IProtocol#isSuccess()}), what 0 = HTTP error;
 * the net/ path's 200 and 404 are read the same way.
 */
public class AppBaseHandler extends Handler {
	public static final int MSG_HTTP_FAILED = 0;
	public static final int MSG_RESPONSE = 1;
	/** What the net/ path (Parser) sends: 200 parsed reply, 404 no reply. */
	public static final int MSG_NET_RESPONSE = 200;
	public static final int MSG_NET_FAILED = 404;

	private IAppBaseCallback callback;
	private final List<Request<?>> requests = new ArrayList<Request<?>>();

	public AppBaseHandler(IAppBaseCallback callback) {
		// Bound to the main looper whatever thread builds it, so callbacks always run on the UI
		// thread.
		super(Looper.getMainLooper());
		this.callback = callback;
	}

	/** Remembers a request sent through this handler, for {@link #cancelAll()}. */
	public synchronized void track(Request<?> request) {
		// Duplicates are skipped, so a request is listed, and later cancelled, only once.
		if (!requests.contains(request)) {
			requests.add(request);
		}
	}

	/** Cancels every request sent through this handler that is still pending. */
	public synchronized void cancelAll() {
		for (Request<?> request : requests) {
			request.cancel();
		}
		requests.clear();
		removeMessages(MSG_HTTP_FAILED);
		removeMessages(MSG_RESPONSE);
	}

	/** Drops the callback and pending messages; later replies are ignored. */
	public void release() {
		callback = null;
		synchronized (this) {
			requests.clear();
		}
		removeCallbacksAndMessages(null);
	}

	public void destroy() {
		release();
	}

	@Override
	public void handleMessage(Message msg) {
		// Messages whose obj is not an IProtocol are ignored entirely, with no callback.
		if (!(msg.obj instanceof IProtocol)) {
			return;
		}
		IProtocol protocol = (IProtocol) msg.obj;
		synchronized (this) {
			requests.remove(protocol);
		}
		// The request list is pruned before this check, so a released handler still forgets
		// finished work.
		if (callback == null) {
			return;
		}
		switch (msg.what) {
		case MSG_RESPONSE:
		case MSG_NET_RESPONSE:
			if (protocol.isSuccess()) {
				callback.onProtocolSucceed(protocol);
			} else {
				callback.onProtocolFailed(protocol);
			}
			break;
		case MSG_HTTP_FAILED:
		case MSG_NET_FAILED:
			callback.onHttpFailed(protocol);
			break;
		}
	}
}
