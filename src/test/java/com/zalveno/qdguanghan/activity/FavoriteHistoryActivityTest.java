/*
 * Robolectric tests for the favourite and history screens. Each test saves one SHOP record through
 * HFRecordManager, with "favorite" or "history" as its kind, before the activity is built, then
 * waits with Await.until for the record's name to be drawn. The favourite test clicks the cell and
 * then the name and checks each started intent. It then confirms the clear dialog and checks both
 * the empty view and the store. The history test presses btn_hf_clear and reads the result the
 * screen finishes with.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Favourites and history list the records kept in DlbDb (HFRecordManager); a record opens its
 * screen, clearing empties the list, and the home button returns main=true to the home screen.
 */
@RunWith(RobolectricTestRunner.class)
public class FavoriteHistoryActivityTest {

    /**
     * Builds a SHOP-type record whose first argument is the kind that queries and exists checks
     * filter on, "favorite" or "history" here. The id is what the detail screen later receives as
     * its contentid extra.
     */
    private static HFRecordContent shopRecord(String type, String id, String name) {
        HFRecordContent r = HFRecordContent.create(type, GetContentListData.Content.ContentType.SHOP);
        r.setContentId(id);
        r.setName(name);
        return r;
    }

    /**
     * Requires the whole text to equal the given text, unlike ScreenTestSupport.findText, which
     * matches on containment. A longer label that merely holds the name is therefore not picked.
     */
    private static View findText(View v, String text) {
        return ScreenTestSupport.find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    @Test
    public void favouriteIsListedOpenedAndCleared() {
        Context ctx = RuntimeEnvironment.getApplication();
        HFRecordManager.saveRecord(ctx, shopRecord("favorite", "shop-fav-1", "Favourite teapot"));

        ActivityController<FavoriteActivity> controller = Robolectric.buildActivity(FavoriteActivity.class).setup();
        FavoriteActivity activity = controller.get();
        // The list fills in later, so the name is polled for before any visibility is checked;
        // checking at once could see the empty-state view still up.
        Await.until(() -> findText(activity.getWindow().getDecorView(), "Favourite teapot") != null);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.favorite_no_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.favorite_delete).getVisibility());

        // OK on the record opens the product's detail.
        View cell = ScreenTestSupport.findById(activity.findViewById(R.id.favorite_content), R.id.rl_favo);
        assertNotNull(cell);
        cell.performClick();
        // getNextStartedActivity removes the intent it returns, so the click on the name below is
        // checked against its own started intent, not this one.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivityV2.class.getName(), next.getComponent().getClassName());
        assertEquals("shop-fav-1", next.getStringExtra("contentid"));
        // So does OK on its name.
        findText(activity.getWindow().getDecorView(), "Favourite teapot").performClick();
        assertEquals("shop-fav-1", shadowOf(activity).getNextStartedActivity().getStringExtra("contentid"));

        // Clear all, confirmed in the dialog.
        activity.findViewById(R.id.favorite_delete).performClick();
        // Pressing favorite_delete only opens a dialog, so the latest dialog must exist before its
        // positive button can be pressed to do the clearing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        dialog.findViewById(R.id.dialog_positive_button).performClick();
        Await.until(() -> activity.findViewById(R.id.favorite_no_content).getVisibility() == View.VISIBLE);
        // Checks the store as well as the screen, so a list that only hid its rows without
        // deleting them would fail here.
        assertTrue(HFRecordManager.queryRecords(ctx, "favorite", "").isEmpty());
    }

    @Test
    public void watchedItemAppearsInHistoryAndHomeButtonReturnsMain() {
        Context ctx = RuntimeEnvironment.getApplication();
        HFRecordManager.saveRecord(ctx, shopRecord("history", "shop-his-1", "Watched kettle"));

        {
            HistoryActivity activity = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            Await.until(() -> findText(activity.getWindow().getDecorView(), "Watched kettle") != null);
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.history_no_content).getVisibility());

            // Only the finishing state and the result are asserted after this press: RESULT_OK
            // with a main extra of true. The saved record is not checked either way.
            activity.findViewById(R.id.btn_hf_clear).performClick();
            assertTrue(activity.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("main", false));
        }
    }
}
