/*
 * Drives FocusLinearLayout and FocusGridView with simulated remote key presses and records every
 * selection change, through one shared listener, as the child's tag followed by "+" or "-". The
 * linear test checks index moves, the scale of the selected child, the refused key at the last
 * child and the click on the centre key. The grid test checks that up and down jump a whole row.
 * Each test attaches its view under the FrameLayout that setUp makes the activity's content. It
 * idles the looper so layout has run before focus is requested.
 */
package com.zalveno.tvui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.tvui.widget.FocusLinearLayout;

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
 * The focus layouts move their selection with the remote's arrow keys, tell their listener which
 * child lost and which gained the selection, and click the selection on OK.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FocusLayoutKeysTest {
    private Activity activity;
    private FrameLayout root;
    /**
     * JUnit makes a new instance for each test, so this list starts empty in every test.
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    /**
     * Sends a down and then an up event, as a real key press does, then runs posted work so the
     * selection move and the listener calls have landed before the caller asserts.
     */
    private void press(View view, int keyCode) {
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Moving from b0 to b1, for example, appends "b0-" and then "b1+", so the order of entries
     * shows that the old child is released before the new one is chosen.
     */
    private OnChildViewSelectedListener recorder() {
        return new OnChildViewSelectedListener() {
            @Override
            public void onChildViewSelected(View view, boolean selected) {
                events.add(view.getTag() + (selected ? "+" : "-"));
            }
        };
    }

    @Test
    public void linearLayoutMovesSelectionOnDpad() {
        FocusLinearLayout layout = new FocusLinearLayout(activity);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setFocusable(true);
        // The layout takes focus itself and blocks its children, so the arrow keys reach the
        // layout, which moves its own selection instead of Android's focus search.
        layout.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        final List<String> clicks = new ArrayList<String>();
        for (int i = 0; i < 3; i++) {
            Button b = new Button(activity);
            b.setTag("b" + i);
            b.setOnClickListener(v -> clicks.add((String) v.getTag()));
            layout.addView(b, new LinearLayout.LayoutParams(100, 50));
        }
        layout.setFocusScale(1.1f, 1.1f);
        // A zero duration lets each move finish at once instead of waiting on an animation.
        layout.setFocusMovingDuration(0);
        layout.setOnChildViewSelectedListener(recorder());
        root.addView(layout, new FrameLayout.LayoutParams(400, 60));
        // Runs the layout pass so the children have positions before focus is requested.
        ShadowLooper.idleMainLooper();

        assertTrue(layout.requestFocus());
        assertEquals(0, layout.getSelectedViewIndex());
        // Gaining focus selects child 0 and reports only its gain.
        assertEquals("[b0+]", events.toString());

        press(layout, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, layout.getSelectedViewIndex());
        press(layout, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(2, layout.getSelectedViewIndex());
        // Each of the two moves adds a lose/gain pair after the first gain.
        assertEquals("[b0+, b0-, b1+, b1-, b2+]", events.toString());
        assertEquals(1.1f, layout.getChildAt(2).getScaleX(), 0.001f);
        // Only the selected child keeps the 1.1 scale; child 0 is back at 1.0 after losing the
        // selection.
        assertEquals(1.0f, layout.getChildAt(0).getScaleX(), 0.001f);

        // At the right end the key is not taken, so focus may leave the layout.
        assertEquals(false, layout.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT)));
        // The refused key leaves the selection where it was.
        assertEquals(2, layout.getSelectedViewIndex());

        press(layout, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(1, layout.getSelectedViewIndex());
        // getSelectedView returns the very child at the selected index.
        assertSame(layout.getChildAt(1), layout.getSelectedView());

        press(layout, KeyEvent.KEYCODE_DPAD_CENTER);
        // The centre key clicks the selected child only, so only b1's click listener runs.
        assertEquals("[b1]", clicks.toString());
    }

    @Test
    public void gridMovesSelectionAcrossRows() {
        FocusGridView grid = new FocusGridView(activity);
        grid.setAdapter(new FocusGridView.FocusGridViewAdapter() {
            @Override
            public View getItemView(int position, View convertView, ViewGroup parent) {
                TextView v = new TextView(parent.getContext());
                v.setText("item " + position);
                v.setTag("i" + position);
                // Fixed 100 by 100 items make the rows predictable from the grid's width.
                v.setLayoutParams(new ViewGroup.MarginLayoutParams(100, 100));
                return v;
            }

            @Override
            public int getCount() {
                // Six items at three a row give two rows: 0 to 2 and 3 to 5.
                return 6;
            }

            @Override
            public Object getItem(int position) {
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }
        });
        grid.setFocusMovingDuration(0);
        grid.setOnChildViewSelectedListener(recorder());
        // 300 px wide: three items a row, two rows.
        root.addView(grid, new FrameLayout.LayoutParams(300, 200));
        ShadowLooper.idleMainLooper();
        // Item 3 starts the second row, one item height of 100 px below the top.
        assertEquals(100, grid.getChildAt(3).getTop());

        assertTrue(grid.requestFocus());
        assertEquals(0, grid.getSelectedViewIndex());
        press(grid, KeyEvent.KEYCODE_DPAD_DOWN);
        // Down from 0 adds the column count of three, giving 3.
        assertEquals(3, grid.getSelectedViewIndex());
        press(grid, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(4, grid.getSelectedViewIndex());
        press(grid, KeyEvent.KEYCODE_DPAD_UP);
        // Up from 4 subtracts three, giving 1, the item in the same column of the first row.
        assertEquals(1, grid.getSelectedViewIndex());
        assertEquals("[i0+, i0-, i3+, i3-, i4+, i4-, i1+]", events.toString());
    }
}
