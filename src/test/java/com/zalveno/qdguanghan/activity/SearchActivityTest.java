/*
 * Checks search against StandInServer. The name of the first type-8 content in the data file is
 * entered, the result grid is awaited, and its first row is clicked. Clicking must start a screen
 * and leave a history record for that content id. A word absent from the data must then hide the
 * grid and show the no-data hint. Because the name comes from the same file the server serves, the
 * query matches whatever data it holds.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.content;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.findById;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.ui.SearchInputLayout;
import com.zalveno.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Search: a word from the stand-in's data lists the matching item, which opens its screen and
 * becomes a history record; an unknown word shows the no-data hint.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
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
    public void wordFromDataListsTheItemAndUnknownWordShowsHint() {
        // A null key takes the first type-8 content whatever fields it has. Its name is both the
        // query and the text the result must show.
        JSONObject product = content("8", null);
        String name = product.optString("name");
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchInputLayout input = activity.findViewById(R.id.search_input_layout);

        input.setSearchString(name);
        // The grid is looked up again on each poll because it may not exist until results first
        // arrive. It must be visible and must contain the name.
        Await.until(() -> activity.findViewById(R.id.search_result_frag_fgv) != null
                && activity.findViewById(R.id.search_result_frag_fgv).getVisibility() == View.VISIBLE
                && findText(activity.findViewById(R.id.search_result_frag_fgv), name) != null);

        View item = findById(activity.findViewById(R.id.search_result_frag_fgv), R.id.item_search_result);
        assertNotNull(item);
        item.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        // The history record is checked only after the click that opened the item.
        assertTrue(HFRecordManager.exists(app, "history", product.optString("contentid")));

        input.clearInput();
        // A made-up word that the data can't match. The grid is expected GONE, not merely empty,
        // while the hint shows.
        input.setSearchString("zzqx-no-such-word");
        Await.until(() -> activity.findViewById(R.id.search_result_frag_nodata_hint_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.search_result_frag_fgv).getVisibility());
    }
}
