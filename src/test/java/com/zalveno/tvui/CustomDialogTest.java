/*
 * Builds a CustomDialog through its Builder on a live activity, shows it, and checks the message
 * text, the button labels and visibility, and what each click does to the listener record and to
 * whether the dialog is still showing. The first test wires both buttons, and only the negative
 * listener dismisses. The second test gives the positive button no listener and never sets a
 * negative button.
 */
package com.zalveno.tvui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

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
 * A CustomDialog built like the app's confirm dialogs shows its message and its two buttons, and
 * each button calls its own listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CustomDialogTest {

    @Test
    public void buildsAndShowsWithButtons() {
        // setup() takes the activity through create, start and resume, so the dialog has a live
        // window to attach to when shown.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Keeps the which argument of each listener call in call order, so index 0 is the first
        // click and index 1 the second.
        final List<Integer> clicks = new ArrayList<Integer>();
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setLayout(R.layout.normal_view_dialog)
                .setStyle(0)
                .setContentView(View.inflate(activity, R.layout.view_dialog, null))
                .setMessage("Clear all?")
                .setNegativeButton(R.string.cancel, (d, which) -> {
                    clicks.add(which);
                    d.dismiss();
                })
                .setPositiveButton(R.string.ok, (d, which) -> clicks.add(which))
                .create();
        dialog.show();
        // Runs the queued main-looper work so show() has finished before any view is read.
        ShadowLooper.idleMainLooper();

        assertTrue(dialog.isShowing());
        assertEquals("Clear all?", dialog.getMessageView().getText().toString());
        assertNotNull(dialog.getPositiveButton());
        assertEquals(activity.getString(R.string.ok), dialog.getPositiveButton().getText().toString());
        assertEquals(activity.getString(R.string.cancel), dialog.getNegativeButton().getText().toString());
        assertEquals(View.VISIBLE, dialog.getNegativeButton().getVisibility());

        dialog.getPositiveButton().performClick();
        assertEquals(DialogInterface.BUTTON_POSITIVE, (int) clicks.get(0));
        // The positive listener only records, so the dialog staying up shows that a click with a
        // listener set does not dismiss on its own.
        assertTrue(dialog.isShowing());

        dialog.getNegativeButton().performClick();
        // The dismiss from the negative listener may be posted, so the looper is idled before
        // isShowing is checked.
        ShadowLooper.idleMainLooper();
        assertEquals(DialogInterface.BUTTON_NEGATIVE, (int) clicks.get(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void buttonWithoutTextOrListenerIsHidden() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomDialog dialog = new CustomDialog.Builder(activity)
                .setContentView(View.inflate(activity, R.layout.view_dialog, null))
                .setMessage("Saved")
                .setPositiveButton(R.string.ok, null)
                .create();
        dialog.show();
        // No negative text or listener was given, so that button is expected to be GONE rather
        // than shown empty.
        assertEquals(View.GONE, dialog.getNegativeButton().getVisibility());
        dialog.getPositiveButton().performClick();
        ShadowLooper.idleMainLooper();
        // With a null positive listener, the click is still expected to close the dialog.
        assertFalse(dialog.isShowing());
    }
}
