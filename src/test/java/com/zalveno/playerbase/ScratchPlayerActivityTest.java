package com.zalveno.playerbase;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.SurfaceView;

import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;
import com.zalveno.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class ScratchPlayerActivityTest {
    static final String URL = "http://127.0.0.1:9/media/a.mp4";

    @Test
    public void smoke() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ZalvenoPlayerActivity.class);
        i.setAction("com.zalveno.action.player");
        i.putExtra("playInfo", "{\"playUrl\":\"" + URL + "\",\"contentType\":\"VIDEO\",\"contentTitle\":\"T\"}");
        ActivityController<ZalvenoPlayerActivity> c = Robolectric.buildActivity(ZalvenoPlayerActivity.class, i).setup();
        ZalvenoPlayerActivity a = c.get();
        SurfaceView sv = (SurfaceView) a.findViewById(com.zalveno.qdguanghan.R.id.surfaceView);
        a.surfaceCreated(sv.getHolder());
        final boolean[] started = {false};
        a.getPlayController().addPlayObserver(new PlayObserverAdapter() {
            @Override
            public void onStart(android.media.MediaPlayer mp) {
                started[0] = true;
            }
        });
        Await.until(() -> started[0]);
        assertTrue(a.getPlayController().isPlaying());
        a.onKeyDown(KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(a.getPlayController().isPaused());
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(d != null && d.isShowing());
        ((net.wellenia.ui.DialogWithAd) d).getOkButton().performClick();
        assertTrue(a.getPlayController().isPlaying());
        PlayMaskBase m = a.getPlayMask();
        System.out.println("MASKCHILDREN " + m.getChildCount());
        for (int k = 0; k < m.getChildCount(); k++) System.out.println("CHILD " + m.getChildAt(k).getClass().getSimpleName() + " " + m.getChildAt(k).getVisibility());
        boolean menu = a.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        System.out.println("MENU handled " + menu);
        for (int k = 0; k < m.getChildCount(); k++) System.out.println("CHILD " + m.getChildAt(k).getClass().getSimpleName() + " " + m.getChildAt(k).getVisibility());
        boolean back = a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("BACK handled " + back);
        c.pause().stop().destroy();
    }
}
