/*
 * Drives a PlayController under Robolectric with a TestInfo whose load reports success at once,
 * and reads the engine's reports through the Recorder observer. setUp registers media info for the
 * test URL with ShadowMediaPlayer, builds an activity, and subclasses the controller so play
 * errors are collected instead of handled. It then gives the controller a Surface and attaches the
 * recorder before any play info is set. Preparing finishes asynchronously, so each test waits with
 * Await until "started" appears, then checks the order of events and the controller's state, and
 * releases the controller.
 */
package com.zalveno.playerbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.view.Surface;

import com.zalveno.testing.Await;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/**
 * A PlayController given a play info loads the info's URL into its engine (the host's
 * MediaPlayer, here ShadowMediaPlayer) and reports preparing, prepared and started to its
 * observers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlayControllerTest {
    /**
     * ShadowMediaPlayer answers for this string only because setUp registers media info under it.
     * TestInfo returns it from both getPlayUrl and getRateName, so either call leads to the same
     * source.
     */
    private static final String URL = "http://127.0.0.1:8080/media/sample.mp4";

    private Activity activity;
    private PlayController controller;
    /**
     * Filled by the controller's onPlayError override, one "type message" entry per error; the
     * first test expects it to stay empty.
     */
    private final List<String> errors = new ArrayList<String>();
    private final Recorder recorder = new Recorder();

    /** Records what the engine reports, in order. */
    static class Recorder extends PlayObserverAdapter {
        /**
         * Names appended in report order. Tests compare indexOf positions, so only a name's first
         * occurrence counts, and a missing name gives -1, which fails any "before" check that
         * expects it.
         */
        final List<String> events = new ArrayList<String>();
        String url;
        boolean autoPlay;

        @Override
        public void onUrlChanged(String url) {
            this.url = url;
            events.add("url");
        }

        @Override
        public void onPreparing(MediaPlayer player, boolean isPlaying) {
            // Keeps the flag passed with onPreparing; setPlayInfo(info, true) is expected to make
            // it true.
            autoPlay = isPlaying;
            events.add("preparing");
        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            events.add("prepared");
        }

        @Override
        public void onStart(MediaPlayer mp) {
            events.add("started");
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            events.add("seeked");
        }
    }

    /** A play info whose load succeeds at once with the test URL and a settable start position. */
    static class TestInfo extends PlayInfoBase {
        /**
         * Written by setCurrentRate and read back by getCurrentIndex;
         * startPositionIsSoughtBeforePlaying stores 20000 here and then expects a seek before
         * playback starts.
         */
        private int startPosition = 0;

        TestInfo(Context context) {
            super(context);
        }

        @Override
        public void load(IPlayInfoCallback callback, boolean loadImmediately) {
            // The callback is stored before notifyCallback so the notification reaches it. Success
            // is reported synchronously inside load, so the controller gets its URL without
            // waiting; loadImmediately is ignored.
            setCallback(callback);
            notifyCallback(true, ErrorType.UNKOWN_ERROR, "");
        }

        @Override
        public void setPlayMasks(List<PlayMaskChildBase> list) {
        }

        @Override
        public void release() {
        }

        @Override
        public boolean parse(JSONObject data) {
            return true;
        }

        @Override
        public String getId() {
            return "1";
        }

        @Override
        public String getSubtitle() {
            return "Sample";
        }

        @Override
        public String getDescription() {
            return "";
        }

        @Override
        public String getRateName(int rateIndex) {
            return URL;
        }

        @Override
        public String getPlayUrl() {
            return URL;
        }

        @Override
        public int getDuration() {
            return 0;
        }

        @Override
        public int getCurrentIndex() {
            return startPosition;
        }

        @Override
        public void setCurrentRate(int position) {
            startPosition = position;
        }

        @Override
        public void setVideoSize(int duration, int position) {
        }

        @Override
        public boolean selectRateIndex(int index) {
            return false;
        }

        @Override
        public boolean selectRate(Rate rate) {
            return false;
        }

        @Override
        public List<Rate> getRates() {
            return null;
        }

        @Override
        public Rate getCurrentRate() {
            return null;
        }

        @Override
        public List<IPlayInfo> getEpisodes() {
            return null;
        }

        @Override
        public boolean isLive() {
            return false;
        }

        @Override
        public boolean isFree() {
            return false;
        }
    }

    @Before
    public void setUp() {
        // The MediaInfo gives a 60000 ms duration and a preparation delay of 0. Registering it
        // before any play info is set lets the shadow player accept this URL as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(60000, 0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // onPlayError records the error and returns true. hasNextSource always reports that there
        // is no other source to fall back to.
        controller = new PlayController(activity) {
            @Override
            public boolean onPlayError(ErrorType errType, int errCode, String errMsg) {
                errors.add(errType + " " + errMsg);
                return true;
            }

            @Override
            public boolean hasNextSource() {
                return false;
            }
        };
        // A Surface over a fresh SurfaceTexture, so the controller has something to hand to its
        // engine for video output.
        controller.setSurface(new Surface(new SurfaceTexture(false)));
        // Attached before setPlayInfo, so the very first report, "url", is captured.
        controller.addPlayObserver(recorder);
    }

    @Test
    public void playInfoUrlIsPreparedAndStarted() {
        TestInfo info = new TestInfo(activity);

        controller.setPlayInfo(info, true);
        assertEquals(info, controller.getPlayInfo());

        // Polls until the asynchronous prepare has run through to start.
        Await.until(() -> recorder.events.contains("started"));

        assertEquals(URL, recorder.url);
        assertTrue(recorder.autoPlay);
        // The URL report must come first, before preparing.
        assertEquals("url", recorder.events.get(0));
        assertTrue(recorder.events.indexOf("preparing") < recorder.events.indexOf("prepared"));
        assertTrue(recorder.events.indexOf("prepared") < recorder.events.indexOf("started"));
        assertTrue(controller.isPlaying());
        assertFalse(controller.isPaused());
        assertTrue(errors.isEmpty());

        // pause, resume and stop are each checked straight after the call, so their state changes
        // must be synchronous.
        controller.pause();
        assertTrue(controller.isPaused());
        assertFalse(controller.isPlaying());
        controller.resume();
        assertTrue(controller.isPlaying());
        controller.stop();
        assertFalse(controller.isPlaying());

        // After release the controller no longer holds the play info.
        controller.release();
        assertNull(controller.getPlayInfo());
        assertFalse(controller.isPlaying());
    }

    @Test
    public void startPositionIsSoughtBeforePlaying() {
        TestInfo info = new TestInfo(activity);
        // A start position of 20000 ms falls inside the 60000 ms duration registered in setUp.
        info.setCurrentRate(20000);

        controller.setPlayInfo(info, true);
        Await.until(() -> recorder.events.contains("started"));

        // The start position is sought first; playback starts once the seek completes.
        assertTrue(recorder.events.indexOf("prepared") < recorder.events.indexOf("seeked"));
        assertTrue(recorder.events.indexOf("seeked") < recorder.events.indexOf("started"));
        assertTrue(controller.isPlaying());
        controller.release();
    }
}
