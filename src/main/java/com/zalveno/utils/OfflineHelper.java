/*
 * Builds and shows a NetworkDialog for an activity and wires its two buttons: OK opens the network
 * settings through Config and then dismisses, while cancel only dismisses. The dialog is returned
 * so that callers can keep it or close it.
 */
package com.zalveno.utils;

import android.app.Activity;
import android.view.View;

import com.zalveno.qdguanghan.Config;
import com.zalveno.widget.NetworkDialog;

/**
 * Tells the user the box is offline: the network dialog, whose OK opens the network settings and
 * whose cancel just closes it.
 */
public class OfflineHelper {

    private OfflineHelper() {
    }

    public static NetworkDialog showOfflineHintDialog(final Activity activity) {
        // Returns null without showing anything when there is no live activity to attach the
        // dialog to.
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        final NetworkDialog dialog = new NetworkDialog(activity);
        dialog.getOkButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Config.getInstance().openNetworkSettings(activity);
                dialog.dismiss();
            }
        });
        dialog.getCancelButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return dialog;
    }
}
