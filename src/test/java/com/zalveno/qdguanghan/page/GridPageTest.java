/*
 * Checks that a GridPage fills its CategoryRecyclerView from its menu's content list, with one
 * CategoryItemView per content that holds that very Content and shows its title and loaded poster.
 * It then moves the selection with the arrow keys and checks that DPAD_CENTER starts
 * ShopDetailActivityV2 for the selected content. The menu's list is seeded with data directly, so
 * no request is made. The layout helper drains the main looper between measure and layout passes,
 * and press idles it after each key, so that posted work has run before each assertion.
 */
package com.zalveno.qdguanghan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.ui.CategoryItemView;
import com.zalveno.qdguanghan.ui.CategoryRecyclerView;
import com.zalveno.testing.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * A category GridPage built from its menu's content list: one poster cell per content, the first
 * selected, the arrows moving the selection and OK opening the product detail of the selected
 * content.
 */
@RunWith(RobolectricTestRunner.class)
public class GridPageTest {
    /** A 1x1 PNG, so Glide can load the posters without a network. */
    private static final String POSTER = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Builds a list of count contents through the model's own JSON loader. The ids run c0, c1, …
     * and the titles 商品0, 商品1, …, and every content has the same poster and type SHOP. The total
     * is set equal to count, so the list claims exactly the items it holds.
     */
    private static GetContentListData contentList(int count) throws Exception {
        JSONArray contents = new JSONArray();
        for (int i = 0; i < count; i++) {
            contents.put(new JSONObject()
                    .put("contentid", "c" + i)
                    .put("title", "商品" + i)
                    .put("posterurl", POSTER)
                    .put("type", "SHOP"));
        }
        GetContentListData data = new GetContentListData();
        data.loadFromJson(new JSONObject().put("total", count).put("contents", contents));
        return data;
    }

    /**
     * Runs five rounds, each draining the main looper and then measuring and laying out at
     * 1280x720, so that work posted during one pass is laid out in the next. The final idle runs
     * whatever the last layout posted.
     */
    private static void layout(View root) {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sends a full down/up pair and then idles the looper, so that any selection change or
     * activity start posted by the key is done when the assertions run.
     */
    private static void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pageShowsThePostersOfItsContentListAndOpensTheSelectedProduct() throws Exception {
        // setup() takes the activity through create, start and resume, so the views added to it
        // are attached to a window.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        GetMenuData.Menu menu = new GetMenuData.Menu();
        menu.setId("m1");
        menu.setTitle("家居");
        GetContentListData data = contentList(7);
        // The test calls getContentList again below and expects this seeded data back, so it
        // relies on the menu returning the same list object on each call.
        menu.getContentList(activity, Config.getInstance()).setData(data);

        GridPage page = new GridPage(activity, 0, menu, true);
        root.addView(page, new FrameLayout.LayoutParams(1280, 720));
        // the list's reply (here the menu's first page at hand) gives the page its total
        page.onProtocolSucceed(menu.getContentList(activity, Config.getInstance()));
        layout(root);

        CategoryRecyclerView grid = (CategoryRecyclerView) page.findViewById(R.id.category_recycler_view);
        assertEquals(7, grid.getItemCount());
        assertEquals(View.GONE, page.findViewById(R.id.category_progressbar).getVisibility());
        // findViewByPosition returns only cells that are laid out, so this loop also checks that
        // all seven cells fit on the 1280x720 screen at once.
        for (int i = 0; i < 7; i++) {
            View cell = grid.getLayoutManager().findViewByPosition(i);
            assertTrue(cell instanceof CategoryItemView);
            // assertSame requires the cell to hold the exact Content instance from data, not an
            // equal copy.
            assertSame(data.getContents().get(i), ((CategoryItemView) cell).getContent());
            TextView title = (TextView) cell.findViewById(R.id.custom_text_view);
            assertEquals("商品" + i, title.getText().toString());
        }
        // Poster images finish loading asynchronously, so this polls until every one of the seven
        // cells has a drawable.
        Await.until(() -> {
            for (int i = 0; i < 7; i++) {
                ImageView image = (ImageView) grid.getLayoutManager().findViewByPosition(i)
                        .findViewById(R.id.flash_sale_image);
                if (image.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        assertTrue(grid.requestFocus());
        layout(root);
        assertEquals(0, grid.getSelectedPosition());
        // five columns: right, then down lands on the second row's second cell
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        // Worked example: RIGHT moves from 0 to 1, and DOWN adds one row of five, giving 1 + 5 =
        // 6, which is the last of the seven items.
        assertEquals(6, grid.getSelectedPosition());

        press(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        // getNextStartedActivity returns the intent Robolectric recorded for the start. Its
        // contentid extra must be c6, the id of contents index 6.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(ShopDetailActivityV2.class.getName(), started.getComponent().getClassName());
        assertEquals("c6", started.getStringExtra("contentid"));
    }
}
