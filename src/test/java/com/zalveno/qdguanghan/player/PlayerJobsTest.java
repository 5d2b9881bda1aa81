/*
 * Runs the player activity through four jobs against a StandInServer, each started by an intent
 * built the way callers build it: a live channel, a product video, a TV episode and a sub-menu
 * playlist. setUp resets the Config singleton, starts the server, and registers a 60 s MediaInfo
 * for every /media/ URL in the server's data, so ShadowMediaPlayer can prepare and finish those
 * sources. start attaches an observer that appends each prepared URL to urlsPlayed, and the tests
 * poll that list with Await, driving the screen through onKeyDown. tearDown destroys the activity
 * and resets the shared singletons and the server, so the next test starts clean.
 */
package com.zalveno.qdguanghan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content.ContentType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayObserverAdapter;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ScreenTestSupport;
import com.zalveno.qdguanghan.data.HomeDataKeeper;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.qdguanghan.player.data.PlayInfoSale;
import com.zalveno.qdguanghan.player.data.PlayInfoSubMenuData;
import com.zalveno.qdguanghan.player.data.PlayInfoVideo;
import com.zalveno.qdguanghan.player.ui.PlayLiveBottomMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveChannelMask;
import com.zalveno.qdguanghan.player.ui.TvShoppingQr;
import com.zalveno.testing.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import standin.StandInServer;

/**
 * The player screen's jobs against the stand-in server, each started as its callers start it:
 * a live channel (liveChannel extra), a product video, an episode and a sub-menu playlist
 * (PlayInfoFactory.createIntent).
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerJobsTest {
    private Application app;
    /**
     * Holds the URLs in the order they were prepared, so index 0 is the first thing played and the
     * last entry is the current one.
     */
    private final List<String> urlsPlayed = new ArrayList<>();
    /**
     * Kept so that tearDown can destroy whichever activity the test started. It stays null if a
     * test fails before start.
     */
    private ActivityController<ZalvenoPlayerActivity> controller;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Config keeps the first test's application: each test reads its own settings.
        java.lang.reflect.Field config = com.zalveno.qdguanghan.Config.class.getDeclaredField("instance");
        config.setAccessible(true);
        // Clears the private static field by reflection, since the test has no other way to drop
        // the cached instance.
        config.set(null, null);
        ScreenTestSupport.startServer(app);
        // Every media file the stand-in serves plays 60 s.
        String data = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()),
                StandardCharsets.UTF_8).replace(StandInServer.PLACEHOLDER, StandInServer.url());
        registerMedia(new JSONObject(data));
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Runs the remaining lifecycle steps in Android's order, so the player can release its
            // media resources in its own callbacks.
            controller.pause().stop().destroy();
        }
        // HomeDataKeeper is fetched per application, and releasing it drops the menu data and
        // channel filter that the live test set.
        HomeDataKeeper.getInstance(app).release();
        // A fresh request queue for the next test's application.
        com.zalveno.appbase.volley.VolleyClient.getInstance().shutdown();
        StandInServer.stop();
    }

    /**
     * Walks the JSON tree recursively through objects and arrays. Every string containing
     * "/media/" is registered as a source 60000 ms long with no preparation delay. Other leaves
     * are ignored.
     */
    private static void registerMedia(Object value) throws Exception {
        if (value instanceof JSONObject) {
            JSONObject o = (JSONObject) value;
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                registerMedia(o.get(it.next()));
            }
        } else if (value instanceof JSONArray) {
            JSONArray a = (JSONArray) value;
            for (int i = 0; i < a.length(); i++) {
                registerMedia(a.get(i));
            }
        } else if (value instanceof String && ((String) value).contains("/media/")) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource((String) value),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    /** Builds the screen, hands it its surface as Android would, and records each URL it prepares. */
    private ZalvenoPlayerActivity start(Intent intent) {
        controller = Robolectric.buildActivity(ZalvenoPlayerActivity.class, intent).setup();
        ZalvenoPlayerActivity activity = controller.get();
        // Adding the observer before the surface is handed over means that a prepare triggered by
        // the surface is still recorded. It records rate name 0 of the current play info, or null
        // if there is none.
        activity.getPlayController().addPlayObserver(new PlayObserverAdapter() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                IPlayInfo info = activity.getPlayController().getPlayInfo();
                urlsPlayed.add(info == null ? null : info.getRateName(0));
            }
        });
        SurfaceView surfaceView = (SurfaceView) activity.findViewById(R.id.surfaceView);
        activity.surfaceCreated(surfaceView.getHolder());
        return activity;
    }

    /**
     * Searches only the mask's direct children and returns the first of the given type. If there
     * is none, it throws AssertionError, so a missing view fails the test with its type name.
     */
    private static <T extends View> T child(PlayMaskBase mask, Class<T> type) {
        for (int i = 0; i < mask.getChildCount(); i++) {
            if (type.isInstance(mask.getChildAt(i))) {
                return type.cast(mask.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " in the mask");
    }

    /**
     * Calls onKeyDown directly with a down event only, so only the screen's own key handling is
     * exercised. Returns whether that handling claimed the key.
     */
    private static boolean key(ZalvenoPlayerActivity activity, int code) {
        return activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void liveChannelSwitchesAndShowsChannelList() {
        // What the home does first: the menus, with the live menu as the channel filter.
        HomeDataKeeper keeper = HomeDataKeeper.getInstance(app);
        keeper.requestMenu();
        Await.until(() -> keeper.getMenuData() != null);
        keeper.setChannelFilter("m_live");

        Intent intent = new Intent(app, ZalvenoPlayerActivity.class)
                .putExtra("smallToLarge", true).putExtra("showToastOnExit", true).putExtra("liveChannel", true);
        ZalvenoPlayerActivity activity = start(intent);
        Await.until(() -> !urlsPlayed.isEmpty());
        assertTrue(activity.getPlayController().getPlayInfo() instanceof PlayInfoLiveChannel);
        // Channel one's stream must be the first one prepared.
        assertEquals(StandInServer.url() + "/media/live1.mp4", urlsPlayed.get(0));

        PlayMaskBase mask = activity.getPlayMask();
        PlayLiveBottomMask bottom = child(mask, PlayLiveBottomMask.class);
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // DOWN shows the bottom mask with channel number 2. Both conditions are polled together,
        // because the mask can become visible before its text updates.
        Await.until(() -> bottom.getVisibility() == View.VISIBLE && "2".equals(text(bottom, R.id.tv_number)));
        assertEquals("购物二台", text(bottom, R.id.tv_channel_name));
        // Advances the main looper's clock by 400 ms. The second URL is only awaited after this,
        // so the test expects the switch to channel 2 to be due within that span.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));
        Await.until(() -> urlsPlayed.size() >= 2);
        assertEquals(StandInServer.url() + "/media/live2.mp4", urlsPlayed.get(urlsPlayed.size() - 1));
        // The channel playing is kept for the next start.
        Await.until(() -> "live2".equals(app.getSharedPreferences("sp_live_history", Context.MODE_PRIVATE)
                .getString("seriesId", "")));
        // Together with seriesId, the group id live2 belongs to is also saved under the same
        // preferences.
        assertEquals("m_live_ch", app.getSharedPreferences("sp_live_history", Context.MODE_PRIVATE)
                .getString("groupId", ""));

        // UP moves back from channel 2 to channel 1.
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        Await.until(() -> "1".equals(text(bottom, R.id.tv_number)));
        assertEquals("购物一台", text(bottom, R.id.tv_channel_name));

        PlayLiveChannelMask list = child(mask, PlayLiveChannelMask.class);
        // The channel list must be hidden before CENTER, so that the later wait proves it was
        // CENTER that opened it.
        assertNotEquals(View.VISIBLE, list.getVisibility());
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        Await.until(() -> list.getVisibility() == View.VISIBLE);

        // Back closes the list; Back twice (after the exit tip) leaves the player.
        key(activity, KeyEvent.KEYCODE_BACK);
        Await.until(() -> list.getVisibility() != View.VISIBLE);
        key(activity, KeyEvent.KEYCODE_BACK);
        // The first Back after the list has closed only shows the exit tip.
        assertFalse(activity.isFinishing());
        key(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void productVideoPlaysShowsQrAndContinues() {
        // A SHOP content must play through PlayInfoSale, starting with the s1-sd stream.
        Intent intent = PlayInfoFactory.getInstance().createIntent(app, "s1", "多功能料理锅", ContentType.SHOP,
                1, 0, 0, "", "", "");
        ZalvenoPlayerActivity activity = start(intent);
        Await.until(() -> !urlsPlayed.isEmpty() && activity.getPlayController().isPlaying());
        assertTrue(activity.getPlayController().getPlayInfo() instanceof PlayInfoSale);
        assertEquals(StandInServer.url() + "/media/s1-sd.mp4", urlsPlayed.get(0));

        TvShoppingQr qr = child(activity.getPlayMask(), TvShoppingQr.class);
        key(activity, KeyEvent.KEYCODE_DPAD_UP);
        // UP reveals the QR mask, whose description must show the payment prompt text.
        Await.until(() -> qr.getVisibility() == View.VISIBLE);
        assertEquals("支付宝扫码支付", text(qr, R.id.description));

        // The video runs to its end: the next related product follows.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        Await.until(() -> urlsPlayed.size() >= 2);
        IPlayInfo next = activity.getPlayController().getPlayInfo();
        assertTrue(next instanceof PlayInfoSale);
        // The product that follows must be a different product, not a replay of s1.
        assertNotEquals("s1", next.getId());
    }

    @Test
    public void episodeResolvesPlayUrlThroughGetContentTVPlayUrl() {
        // The 2 passed here is what selects the tv1-e2 stream asserted below.
        Intent intent = PlayInfoFactory.getInstance().createIntent(app, "tv1", "家居改造季", ContentType.TV,
                2, 0, 0, "", "", "");
        ZalvenoPlayerActivity activity = start(intent);
        // Waits on the server's request log rather than on playback. This separates a request that
        // was never sent from a reply that gave nothing to play, and the next wait reports that
        // second case.
        Await.until(() -> String.join("\n", StandInServer.logLines()).contains("action=GetContentTVPlayUrl"));
        assertTrue(activity.getPlayController().getPlayInfo() instanceof PlayInfoVideo);
        try {
            Await.until(() -> !urlsPlayed.isEmpty());
        } catch (AssertionError e) {
            // PlayInfoVideo plays tv_play_url's "playInfo" (a JSON text holding "playUrl").
            throw new AssertionError("nothing played: the GetContentTVPlayUrl reply has no tv_play_url.playInfo.playUrl", e);
        }
        // Episode 2 (sourceIndex) of the series.
        assertEquals(StandInServer.url() + "/media/tv1-e2.mp4", urlsPlayed.get(0));
    }

    @Test
    public void subMenuPlaysItsContents() {
        // A SUBMENU content must play through PlayInfoSubMenuData.
        Intent intent = PlayInfoFactory.getInstance().createIntent(app, "sub_flash", "限时抢购", ContentType.SUBMENU,
                1, 0, 0, "", "", "");
        ZalvenoPlayerActivity activity = start(intent);
        Await.until(() -> !urlsPlayed.isEmpty() && activity.getPlayController().isPlaying());
        assertTrue(activity.getPlayController().getPlayInfo() instanceof PlayInfoSubMenuData);
        // A prefix check, so any of the sub-menu's fs media passes. The URL is passed as the
        // failure message, so a failure shows what was actually played.
        assertTrue(urlsPlayed.get(0), urlsPlayed.get(0).startsWith(StandInServer.url() + "/media/fs"));
    }
}
