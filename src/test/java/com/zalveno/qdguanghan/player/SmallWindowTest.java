package com.zalveno.qdguanghan.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.qdguanghan.activity.ScreenTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The full-screen ZalvenoPlayerActivityV2, started as ShopDetailActivity starts it, takes over the
 * shared controller of an inline player (the home's small window itself: HomeScreenTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class SmallWindowTest {
    /**
     * Needed after setUp so the test can read the next started activity from the shadow
     * application.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Config keeps its instance in a static field that survives from one test to the next in
        // the same JVM; setting it to null makes each test begin without a value left by an
        // earlier one.
        java.lang.reflect.Field config = com.zalveno.qdguanghan.Config.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        ScreenTestSupport.startServer(app);
        // ShadowMediaPlayer only plays sources registered in advance; MediaInfo(60000, 0) gives
        // each a 60 s duration and no preparation delay, and both the sd and hd variants of s1 are
        // registered.
        for (String media : new String[] {"s1-sd", "s1-hd"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandInServer.url() + "/media/" + media + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    @After
    public void tearDown() {
        // Releases the Volley client and stops the server started in setUp, so the next test
        // starts its own.
        com.zalveno.appbase.volley.VolleyClient.getInstance().shutdown();
        StandInServer.stop();
    }

    /** Idles the main looper (letting delayed messages fall due) until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is in wall-clock time; each pass advances the looper's clock by 100 ms, so
        // delayed messages fall due, and sleeps 20 ms of real time so replies from other threads
        // can arrive.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not reached in 15 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    @Test
    public void playerV2TakesOverTheSharedController() throws Exception {
        // As ShopDetailActivity does: an inline player plays, the full-screen V2 screen is asked
        // for, and the inline player turns its screen off.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The anchor's 400x225 box matches the surface size handed to onSurfaceTextureAvailable
        // below.
        FrameLayout anchor = new FrameLayout(activity);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(400, 225);
        lp.leftMargin = 100;
        lp.topMargin = 100;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(anchor, 0, lp);
        PlayViewV2 playView = new PlayViewV2(activity);
        assertTrue(playView.supportsTextureView());
        playView.attachToActivity(anchor, activity);
        // Robolectric creates no texture by itself, so the availability callback is called by
        // hand.
        playView.onSurfaceTextureAvailable(new android.graphics.SurfaceTexture(0), 400, 225);
        android.content.Intent play = PlayInfoFactory.getInstance().createIntent(activity, "s1", "多功能料理锅",
                GetContentListData.Content.ContentType.SHOP, 1, 0, 0, "", "", "");
        playView.playWithInfo(PlayInfoFactory.getInstance().createInfoFromIntent(activity, play));
        // This controller is the one the V2 screen is later expected to reuse.
        IPlayController controller = playView.getPlayController();
        await(controller::isPlaying);

        android.content.Intent intent = new android.content.Intent(activity, ZalvenoPlayerActivityV2.class);
        intent.putExtra("showToastOnExit", true);
        activity.startActivity(intent);
        // Same order as ShopDetailActivity: the start is requested first, then the inline screen
        // goes dark.
        playView.turnScreenOff();
        // getNextStartedActivity takes the intent that startActivity recorded, and buildActivity
        // runs it through setup.
        ZalvenoPlayerActivityV2 v2 = Robolectric.buildActivity(ZalvenoPlayerActivityV2.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        // Identity, not equality: the V2 screen must hold the inline player's controller object
        // itself.
        assertSame(controller, v2.getPlayController());
        assertEquals("s1", v2.getPlayController().getPlayInfo().getId());
        // Playback must survive the takeover without stopping.
        await(controller::isPlaying);
        // Clears the shared controller for the tests that follow.
        playView.turnOff();
    }
}
