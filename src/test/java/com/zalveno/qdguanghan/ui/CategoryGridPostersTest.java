/*
 * Builds a CategoryRecyclerView with a 4-column GridLayoutManager over six prepared contents, lays
 * it out at 1280x720 and checks the cells and key handling. setUp fills the shared contents list;
 * each test feeds it to the grid through a ShoppingAdapter whose getContents is overridden. Layout
 * is forced by repeated measure and layout passes with the main looper idled in between. Key
 * presses go through dispatchKeyEvent as down and up pairs, and the selection is read back through
 * getSelectedPosition, getSelectView and the selection, click and edge-move listeners.
 */
package com.zalveno.qdguanghan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.testing.Await;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A category page's grid built from a content list: one poster cell per content (title, price
 * and poster picture), the selection moving over the grid with the arrow keys and OK reporting
 * the selected content.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CategoryGridPostersTest {
    /** A 1x1 PNG, so Glide can load the posters without a network. */
    private static final String POSTER = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==";

    /**
     * Created fresh in setUp for every test.
     */
    private Activity activity;
    private FrameLayout root;
    /**
     * Shared by both tests; setUp fills it with the six contents c0 to c5.
     */
    private final List<GetContentListData.Content> contents = new ArrayList<GetContentListData.Content>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
        for (int i = 0; i < 6; i++) {
            GetContentListData.Content content = new GetContentListData.Content();
            content.setId("c" + i);
            content.setContentId("c" + i);
            content.setTitle("商品" + i);
            content.setPosterUrl(POSTER);
            // Prices run from 10.5 for c0 to 15.5 for c5; for example c3 costs 13.5 and must show
            // as ¥13.50.
            content.setPrice(10.5f + i);
            contents.add(content);
        }
    }

    /**
     * One pass is not always enough: work posted while laying out, such as adapter updates or
     * focus changes, runs on the next idle and needs another measure and layout, so five rounds
     * settle the grid.
     */
    private void layout() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1280, 720);
        }
        ShadowLooper.idleMainLooper();
    }

    /**
     * The cell's title may sit in either of two text views; custom_text_view is tried first, and
     * if neither exists the call fails with a NullPointerException.
     */
    private static String cellTitle(View cell) {
        TextView title = (TextView) cell.findViewById(R.id.custom_text_view);
        if (title == null) {
            title = (TextView) cell.findViewById(R.id.text_view);
        }
        return title.getText().toString();
    }

    /**
     * Sends down then up, as a remote would, then idles so posted selection changes take effect
     * before the caller asserts.
     */
    private void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gridShowsOnePosterPerContentAndMovesOnKeys() {
        CategoryRecyclerView grid = new CategoryRecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setFocusHighlightDrawable(R.drawable.new_focus_highlight);
        // The second constructor argument is null; the overridden getContents supplies the data
        // instead.
        CategoryRecyclerView.ShoppingAdapter adapter = new CategoryRecyclerView.ShoppingAdapter(activity, null) {
            @Override
            protected List<GetContentListData.Content> getContents() {
                return contents;
            }
        };
        grid.setAdapter(adapter);
        final List<GetContentListData.Content> clicked = new ArrayList<GetContentListData.Content>();
        final List<View> selected = new ArrayList<View>();
        grid.setOnItemClickListener((view, position, content) -> clicked.add(content));
        grid.setOnChildViewSelectedListener((view, isSelected) -> {
            if (isSelected) {
                selected.add(view);
            }
        });
        root.addView(grid, new FrameLayout.LayoutParams(1280, 720));
        // All six cells fit on screen at once: two rows of up to four cells, so findViewByPosition
        // finds each of them.
        layout();

        assertEquals(6, grid.getItemCount());
        assertEquals(6, grid.getChildCount());
        for (int i = 0; i < 6; i++) {
            View cell = grid.getLayoutManager().findViewByPosition(i);
            assertTrue(cell instanceof CategoryItemView);
            assertSame(contents.get(i), ((CategoryItemView) cell).getContent());
            assertEquals("商品" + i, cellTitle(cell));
            // String.format uses the default locale, so 10.5 gives ¥10.50 and 15.5 gives ¥15.50.
            assertEquals(String.format("¥%.2f", 10.5f + i),
                    ((TextView) cell.findViewById(R.id.flash_sale_price)).getText().toString());
        }

        // the posters arrive through Glide
        Await.until(() -> {
            for (int i = 0; i < 6; i++) {
                ImageView image = (ImageView) grid.getLayoutManager().findViewByPosition(i).findViewById(R.id.flash_sale_image);
                if (image.getDrawable() == null) {
                    return false;
                }
            }
            return true;
        });

        // focus puts the selection on the first cell; the arrows move it over the 4-column grid
        assertTrue(grid.requestFocus());
        layout();
        assertEquals(0, grid.getSelectedPosition());
        assertTrue(grid.getSelectView().isSelected());
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, grid.getSelectedPosition());
        // In 4 columns DOWN adds 4: position 1 goes to 5, which is the second cell of the short
        // last row.
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5, grid.getSelectedPosition());
        // Position 6 does not exist, so RIGHT leaves the selection on 5.
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        // no cell right of the last one
        assertEquals(5, grid.getSelectedPosition());
        // UP subtracts 4: position 5 goes back to 1.
        press(grid, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, grid.getSelectedPosition());
        assertNotNull(grid.getSelectView());
        assertSame(grid.getLayoutManager().findViewByPosition(1), grid.getSelectView());
        // The selection listener records each newly selected view, so its last entry must be the
        // current selection.
        assertSame(grid.getSelectView(), selected.get(selected.size() - 1));

        // OK reports the content at the selected position, here c1, to the item click listener.
        press(grid, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(1, clicked.size());
        assertSame(contents.get(1), clicked.get(0));
    }

    @Test
    public void downFromAShortLastRowGoesToItsLastCellUnlessTurnedOff() {
        CategoryRecyclerView grid = new CategoryRecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 4));
        grid.setAdapter(new CategoryRecyclerView.ShoppingAdapter(activity, null) {
            @Override
            protected List<GetContentListData.Content> getContents() {
                return contents;
            }
        });
        final List<Integer> edgeMoves = new ArrayList<Integer>();
        // Only the direction is recorded; the step argument is ignored.
        grid.setOnEdgeMoveListener((direction, step) -> edgeMoves.add(direction));
        root.addView(grid, new FrameLayout.LayoutParams(1280, 720));
        layout();
        assertTrue(grid.requestFocus());
        // A second layout after focus so that the focus-driven selection has settled before
        // setSelectedPosition.
        layout();

        grid.setSelectedPosition(3);
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(5, grid.getSelectedPosition());

        grid.setFocusMoveOnLastRow(false);
        grid.setSelectedPosition(3);
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(3, grid.getSelectedPosition());
        // the key went to the edge listener (the category screen turns its page then)
        assertEquals(1, edgeMoves.size());
        assertEquals(Integer.valueOf(View.FOCUS_DOWN), edgeMoves.get(0));
    }
}
