/*
 * Logs the action of every broadcast it receives, or null when the intent is null, and does
 * nothing more; subclasses run their own work after calling super.
 */
package com.zalveno.qdguanghan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Declared for BOOT_COMPLETED. Receiving it starts the app's process, and Wellenia's start-up
 * (BylReport) sets the report alarm again, which a reboot clears. Subclasses (BylReport's
 * ReportReceiver) add their work after calling super.
 */
public class BootBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("BootBroadcastReceiver", "received " + (intent == null ? null : intent.getAction()));
	}
}
