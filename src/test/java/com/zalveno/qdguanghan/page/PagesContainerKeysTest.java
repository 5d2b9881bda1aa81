/*
 * Checks how a PagesContainer holding two GridPages moves between pages on arrow keys. The first
 * page has three items and the second has four. A listener records each onItemSelected index and
 * each onFocusLeave direction. The test moves within the first grid to its last cell, turns to the
 * second page, leaves upward, and turns back with LEFT. Between keys, layout advances the main
 * looper so that delayed work has run before anything is asserted.
 */
package com.zalveno.qdguanghan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.CategoryRecyclerView;
import com.zalveno.qdguanghan.ui.LimitedShoppingLabelsView;
import com.zalveno.qdguanghan.ui.PagesContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The category screen's pager of GridPages: RIGHT past the last column turns to the next page,
 * LEFT past the first column back, UP off the top row is reported as focus leaving.
 */
@RunWith(RobolectricTestRunner.class)
public class PagesContainerKeysTest {

    /**
     * Builds a menu whose content list is seeded with count contents that have ids id-0, id-1, …
     * and no poster or type. The total equals count, and no request is made.
     */
    private static GetMenuData.Menu menu(Activity activity, String id, int count) throws Exception {
        JSONArray contents = new JSONArray();
        for (int i = 0; i < count; i++) {
            contents.put(new JSONObject().put("contentid", id + "-" + i).put("title", id + " " + i));
        }
        GetContentListData data = new GetContentListData();
        data.loadFromJson(new JSONObject().put("total", count).put("contents", contents));
        GetMenuData.Menu menu = new GetMenuData.Menu();
        menu.setId(id);
        menu.setTitle(id);
        menu.getContentList(activity, Config.getInstance()).setData(data);
        return menu;
    }

    /**
     * Unlike GridPageTest's helper, this one advances the looper clock: 50 ms per round and one
     * second at the end. Tasks posted with a delay up to those spans also run, not only the tasks
     * already due.
     */
    private static void layout(View root) {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
    }

    /**
     * No idle is done here. Callers call layout(root) when posted work must run, so any assertion
     * made straight after a press sees only what happened during dispatch.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void arrowsPastTheGridEdgesTurnThePages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        PagesContainer pager = new PagesContainer(activity);
        root.addView(pager, new FrameLayout.LayoutParams(1280, 720));

        // The lists keep callbacks in order: selected holds page indices, and leaving holds focus
        // directions.
        final List<Integer> selected = new ArrayList<Integer>();
        final List<Integer> leaving = new ArrayList<Integer>();
        pager.setOnEventListener(new LimitedShoppingLabelsView.OnEventListener() {
            @Override
            public void onItemSelected(int index, int state) {
                selected.add(index);
            }

            @Override
            public void onFocusLeave(int index, int direction) {
                leaving.add(direction);
            }
        });
        GetMenuData.Menu firstMenu = menu(activity, "a", 3);
        GridPage first = new GridPage(activity, 0, firstMenu, true);
        // the list's reply (here the menu's first page at hand) gives the page its total
        first.onProtocolSucceed(firstMenu.getContentList(activity, Config.getInstance()));
        // Only the first page gets the reply up front. The second must show its four items by
        // itself once the pager turns to it.
        GridPage second = new GridPage(activity, 1, menu(activity, "b", 4), false);
        pager.addPage(0, first);
        pager.addPage(1, second);
        // The pages are added at explicit indices and then refreshed together, and the first page
        // must be the current child.
        pager.refreshPages();
        layout(root);

        assertSame(first, pager.getCurrentChild());
        CategoryRecyclerView grid = (CategoryRecyclerView) first.findViewById(R.id.category_recycler_view);
        assertTrue(grid.requestFocus());
        layout(root);
        press(pager, KeyEvent.KEYCODE_DPAD_RIGHT);
        // With three items in one row, two RIGHT presses move 0 → 1 → 2, reaching the last column
        // while the pager stays on page 0.
        press(pager, KeyEvent.KEYCODE_DPAD_RIGHT);
        layout(root);
        assertEquals(2, grid.getSelectedPosition());
        assertEquals(0, pager.getCurrentItem());

        // past the last cell of the row the pager turns to the second page, which then shows its list
        press(pager, KeyEvent.KEYCODE_DPAD_RIGHT);
        layout(root);
        assertEquals(1, pager.getCurrentItem());
        assertSame(second, pager.getCurrentChild());
        // The last selection reported to the listener must be page index 1.
        assertEquals(Integer.valueOf(1), selected.get(selected.size() - 1));
        CategoryRecyclerView secondGrid = (CategoryRecyclerView) second.findViewById(R.id.category_recycler_view);
        assertEquals(4, secondGrid.getItemCount());

        // up off the top row leaves the pages (to the labels above)
        assertTrue(secondGrid.requestFocus());
        layout(root);
        press(pager, KeyEvent.KEYCODE_DPAD_UP);
        // This is asserted without any idling after the press, so onFocusLeave must fire during
        // key dispatch, and exactly once, with FOCUS_UP.
        assertEquals(1, leaving.size());
        assertEquals(Integer.valueOf(View.FOCUS_UP), leaving.get(0));

        // LEFT now goes to the pager, and after layout it must be back on page 0.
        press(pager, KeyEvent.KEYCODE_DPAD_LEFT);
        layout(root);
        assertEquals(0, pager.getCurrentItem());
    }
}
