/*
 * Builds an UpdateDialog through its Builder with a title, an icon, release notes, two buttons and
 * a key listener, then shows it. The test checks the texts in the dialog's own views and clicks
 * both buttons. It then sends BACK to the window's decor view, recording every callback in one
 * list so that both their order and the dialog's state afterwards can be checked.
 */
package com.zalveno.qdguanghan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The app-update offer as the home screen builds it: title, release notes, "update" and "later",
 * and BACK handed to the key listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpdateDialogTest {

    @Test
    public void showsTheOfferAndReportsTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> calls = new ArrayList<String>();
        UpdateDialog dialog = new UpdateDialog.Builder(activity)
                .setTitle("发现新版本")
                .setIcon(activity.getResources().getDrawable(R.drawable.item_default_pic))
                .setMessage("1. 修复问题\n2. 新功能")
                .setOnKeyListener((di, keyCode, event) -> {
                    // Only the down event of BACK is counted; returning false leaves the key to
                    // the dialog's own handling.
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                        calls.add("back");
                    }
                    return false;
                })
                .setPositiveButton("立即更新", (di, which) -> calls.add("update"))
                .setNegativeButton(R.string.more, (di, which) -> calls.add("later"))
                .create();
        dialog.show();
        // Lets any posted layout or text updates run before the views are read.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本", ((TextView) dialog.findViewById(R.id.update_dialog_title)).getText().toString());
        assertEquals("1. 修复问题\n2. 新功能",
                ((TextView) dialog.findViewById(R.id.update_dialog_message)).getText().toString());
        Button update = (Button) dialog.findViewById(R.id.update_dialog_positive);
        Button later = (Button) dialog.findViewById(R.id.update_dialog_negative);
        assertEquals("立即更新", update.getText().toString());
        assertEquals(activity.getString(R.string.more), later.getText().toString());

        // The clicks run their listeners in turn, so the list starts with update, then later.
        update.performClick();
        later.performClick();
        // The key goes to the decor view so that it passes through the dialog's key listener as a
        // real key would.
        dialog.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("update", calls.get(0));
        assertEquals("later", calls.get(1));
        // Checks presence only, not the position, so the test does not depend on how many key
        // callbacks BACK produces.
        assertTrue(calls.contains("back"));
        // BACK alone does not close it: the home screen decides (a forced update closes the app)
        assertTrue(dialog.isShowing());
    }
}
