package com.zalveno.appbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Reports presses of the Home key (short and long) through the system-dialogs broadcast.
 */
public class HomeWatcher {
	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private static final String KEY_REASON = "reason";
	private static final String REASON_HOME_KEY = "homekey";
	private static final String REASON_LONG_PRESS = "recentapps";

	private final Context context;
	private final IntentFilter filter;
	private OnHomePressedListener listener;
	private BroadcastReceiver receiver;

	public HomeWatcher(Context context) {
		this.context = context;
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		this.listener = listener;
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String reason = intent.getStringExtra(KEY_REASON);
				if (reason == null || HomeWatcher.this.listener == null) {
					return;
				}
				if (REASON_HOME_KEY.equals(reason)) {
					HomeWatcher.this.listener.onHomePressed();
				} else if (REASON_LONG_PRESS.equals(reason)) {
					HomeWatcher.this.listener.onHomeLongPressed();
				}
			}
		};
	}

	public void startWatch() {
		if (receiver != null) {
			if (Build.VERSION.SDK_INT >= 33) {
				context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
			} else {
				context.registerReceiver(receiver, filter);
			}
		}
	}

	public void stopWatch() {
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (IllegalArgumentException e) {
				// not registered
			}
		}
	}
}
