/*
 * Opens ContentActivity with a contentid extra, as its launcher does, and checks it against
 * contents from the data StandInServer serves. Each test waits for the progress view to go away,
 * which marks the detail as loaded, before reading anything. The fee test goes through every
 * quality button that is visible and clicks it. For type "7" it picks episode "2" in the dialog
 * that opens, then parses the playInfo JSON of the activity started. The position of the button in
 * the array is the expected tagRate.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.content;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Video detail, started like ContentActivity.launch(ctx, id): shows the stand-in's movie, and each
 * quality button shown plays its own fee (a series after its episode is picked).
 */
@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void movieDetailIsShown() {
        // content("6", null) takes the test's movie from the data; its contentid is all the screen
        // gets.
        JSONObject movie = content("6", null);
        Intent intent = new Intent(app, ContentActivity.class).putExtra("contentid", movie.optString("contentid"));
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // The progress layout is GONE only after the detail has loaded, so the texts are read
        // after that.
        Await.until(() -> activity.findViewById(R.id.detail_play_progress_LinLay).getVisibility() == View.GONE);
        TextView title = activity.findViewById(R.id.title_dec);
        // The title text falls back to the content's name when it has no title.
        assertEquals(movie.optString("title", movie.optString("name")), title.getText().toString());

        TextView actors = activity.findViewById(R.id.detail_play_actor_tv);
        // The actors line is the detail_actor string resource filled with the content's actors
        // field.
        assertEquals(activity.getString(R.string.detail_actor, movie.optString("actors")), actors.getText().toString());
    }

    @Test
    public void everyQualityShownPlaysItsFee() throws Exception {
        // Order matters: index 0 to 3 is the tagRate each button must send.
        int[] buttons = {R.id.detail_play_fd_linLay, R.id.detail_play_sd_linLay, R.id.detail_play_hd_linLay,
                R.id.detail_play_cd_linLay};
        // "6" is the movie shown above; "7" is handled as a series below, with an episode choice.
        for (String type : new String[] {"6", "7"}) {
            Intent intent = new Intent(app, ContentActivity.class).putExtra("contentid", content(type, null).optString("contentid"));
            ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
            Await.until(() -> activity.findViewById(R.id.detail_play_progress_LinLay).getVisibility() == View.GONE);
            int shown = 0;
            for (int quality = 0; quality < buttons.length; quality++) {
                View button = activity.findViewById(buttons[quality]);
                if (button.getVisibility() != View.VISIBLE) {
                    // A hidden quality neither counts nor gets clicked.
                    continue;
                }
                shown++;
                button.performClick();
                if ("7".equals(type)) {
                    // A series asks for the episode first: the second one.
                    Dialog episodes = ShadowDialog.getLatestDialog();
                    // Clicks the view showing "2" in the newest dialog's window, so the second
                    // episode is picked.
                    ScreenTestSupport.findText(episodes.getWindow().getDecorView(), "2").performClick();
                    // Running the looper's queued work lets the pick reach the screen before the
                    // started activity is read.
                    shadowOf(Looper.getMainLooper()).idle();
                }
                JSONObject play = new JSONObject(shadowOf(activity).getNextStartedActivity().getStringExtra("playInfo"));
                assertEquals(quality, play.getInt("tagRate"));
                // sourceIndex is 2 for the series after picking "2", and 0 for the movie.
                assertEquals("7".equals(type) ? 2 : 0, play.getInt("sourceIndex"));
            }
            // More than one quality must have been shown and tested for each type.
            assertTrue(shown > 1);
        }
    }
}
