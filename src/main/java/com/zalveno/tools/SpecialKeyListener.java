/*
 * Wraps one broadcast receiver for ACTION_CLOSE_SYSTEM_DIALOGS and maps its reason extra to
 * listener calls. Callers pair register with unregister on the same context. The registered flag
 * makes repeated calls of either harmless.
 */
package com.zalveno.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Hears the HOME key, which activities never receive as a key event, through the system's
 * "close system dialogs" broadcast (reason "homekey").
 */
public class SpecialKeyListener {

    /**
     * Only onHomeKeyPressed must be implemented; the long-press callback does nothing by default.
     */
    public interface OnHomeKeyPressListener {
        void onHomeKeyPressed();

        /** HOME held (the system opens the recent apps). */
        default void onHomeKeyLongPressed() {
        }
    }

    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_RECENT_APPS = "recentapps";

    private final Context context;
    private OnHomeKeyPressListener homeKeyListener;
    private boolean registered;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while no listener is set are dropped.
            if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || homeKeyListener == null) {
                return;
            }
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (SYSTEM_HOME_KEY.equals(reason)) {
                homeKeyListener.onHomeKeyPressed();
            } else if (SYSTEM_RECENT_APPS.equals(reason)) {
                homeKeyListener.onHomeKeyLongPressed();
            }
        }
    };

    public SpecialKeyListener(Context context) {
        this.context = context;
    }

    public void setOnHomeKeyPressListener(OnHomeKeyPressListener listener) {
        this.homeKeyListener = listener;
    }

    public void register() {
        if (!registered) {
            // The listener may be set before or after this, because the receiver reads it on each
            // broadcast.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            // Unregistering a receiver that is not registered throws, and the flag prevents that.
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }
}
