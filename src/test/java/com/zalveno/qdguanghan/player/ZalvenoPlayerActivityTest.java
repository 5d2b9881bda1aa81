/*
 * Drives the player activity through one remote-control session. A play URL is registered with
 * ShadowMediaPlayer and the activity is started with a JSON playInfo extra. The test hands the
 * layout's SurfaceHolder over by hand to start playback, then waits through Await until an
 * observer sees onStart. After that it sends OK, MENU and BACK key events straight to onKeyDown
 * and checks the player state, the latest dialog and the visibility of the menu inside the play
 * mask. It ends by finishing the activity and tearing it down through the ActivityController.
 */
package com.zalveno.qdguanghan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayObserverAdapter;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.ui.PlayerMenuView;
import com.zalveno.testing.Await;

import net.wellenia.ui.DialogWithAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screen started with a play URL (action com.zalveno.action.player) plays it once its
 * surface exists; OK pauses behind the pause dialog, whose first button resumes; MENU opens the
 * player menu and Back closes it; the exit dialog's 退出 leaves the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ZalvenoPlayerActivityTest {
    /**
     * Only the registered MediaInfo gives this source its duration; the shadow player never
     * fetches the address.
     */
    private static final String URL = "http://127.0.0.1:8080/media/sample.mp4";

    /**
     * Looks only at the mask's direct children; the first PlayerMenuView found decides, and a mask
     * without one counts as not visible.
     */
    private static boolean isMenuVisible(PlayMaskBase mask) {
        for (int i = 0; i < mask.getChildCount(); i++) {
            View child = mask.getChildAt(i);
            if (child instanceof PlayerMenuView) {
                return child.getVisibility() == View.VISIBLE;
            }
        }
        return false;
    }

    @Test
    public void playUrlPlaysPausesAndOpensMenu() {
        // 60 s duration and zero preparation delay, so playback can start as soon as the surface
        // exists.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZalvenoPlayerActivity.class);
        intent.setAction("com.zalveno.action.player");
        // The extra is a JSON string; contentTitle is expected to come back as the play info's
        // subtitle below.
        intent.putExtra("playInfo", "{\"playUrl\":\"" + URL + "\",\"contentType\":\"VIDEO\",\"contentTitle\":\"Sample\"}");
        ActivityController<ZalvenoPlayerActivity> controller =
                Robolectric.buildActivity(ZalvenoPlayerActivity.class, intent).setup();
        ZalvenoPlayerActivity activity = controller.get();

        // A one-element array lets the anonymous observer set a flag that the lambda passed to
        // Await can read.
        final boolean[] started = {false};
        activity.getPlayController().addPlayObserver(new PlayObserverAdapter() {
            @Override
            public void onStart(MediaPlayer mp) {
                started[0] = true;
            }
        });
        // Robolectric creates no surface by itself: hand the layout's holder over as Android would.
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceView);
        activity.surfaceCreated(surfaceView.getHolder());

        Await.until(() -> started[0]);
        assertTrue(activity.getPlayController().isPlaying());
        assertEquals("Sample", activity.getPlayController().getPlayInfo().getSubtitle());

        // DPAD_CENTER is the remote's OK key; true means the activity consumed it.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertTrue(activity.getPlayController().isPaused());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        ((DialogWithAd) dialog).getOkButton().performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.getPlayController().isPlaying());

        PlayMaskBase mask = activity.getPlayMask();
        assertFalse(isMenuVisible(mask));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertTrue(isMenuVisible(mask));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The menu may hide through posted work, so the check waits for it instead of asserting at
        // once.
        Await.until(() -> !isMenuVisible(mask));
        // Back asks in the exit dialog; its 退出 leaves the player.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        ((DialogWithAd) ShadowDialog.getLatestDialog()).getCancelButton().performClick();
        // The cancel button is the one that finishes the activity here.
        assertTrue(activity.isFinishing());

        // Running the rest of the lifecycle lets the activity release its player before the next
        // test.
        controller.pause().stop().destroy();
    }
}
