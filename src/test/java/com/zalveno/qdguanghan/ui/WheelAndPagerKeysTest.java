/*
 * Checks remote-key handling in three widgets, each added to a FrameLayout root set up fresh per
 * test. A WheelView over an ArrayWheelAdapter steps with UP and DOWN, stops at its ends and
 * reports each change. A wheel with a row layout must show its text in the named child view. A
 * VerticalViewPager fed by TextPagerAdapter turns only on UP and DOWN, and a SlideView advances on
 * its own timer until it is stopped.
 */
package com.zalveno.qdguanghan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelView;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters.ArrayWheelAdapter;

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
 * The remote's arrow keys move a WheelView (the city picker's wheels) and the vertical category
 * pager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WheelAndPagerKeysTest {
    private Activity activity;
    private FrameLayout root;

    @Before
    public void setUp() {
        // The root becomes the content view so that added widgets are attached and can take focus.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new FrameLayout(activity);
        activity.setContentView(root);
    }

    private static KeyEvent down(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
    }

    private static KeyEvent up(int keyCode) {
        return new KeyEvent(KeyEvent.ACTION_UP, keyCode);
    }

    /**
     * Down then up, then an idle so posted scrolling or selection work finishes before the caller
     * asserts.
     */
    private void press(View view, int keyCode) {
        view.dispatchKeyEvent(down(keyCode));
        view.dispatchKeyEvent(up(keyCode));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void wheelStepsWithUpAndDownAndTellsListeners() {
        WheelView wheel = new WheelView(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(300, 300));
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity,
                new String[]{"北京", "上海", "广东"});
        wheel.setViewAdapter(adapter);
        // Three visible rows put the current item in the middle child, at index 1.
        wheel.setVisibleItems(3);
        final List<int[]> changes = new ArrayList<int[]>();
        // Each change is stored as an old and new pair, in the order the listener fires.
        wheel.addChangingListener((w, oldValue, newValue) -> changes.add(new int[]{oldValue, newValue}));
        assertTrue(wheel.requestFocus());
        ShadowLooper.idleMainLooper();

        // three visible rows around item 0: an empty row, then 北京 (selected), 上海
        assertEquals(3, wheel.getChildCount());
        assertEquals("北京", ((TextView) wheel.getChildAt(1)).getText().toString());
        assertTrue(wheel.getChildAt(1).isSelected());

        press(wheel, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, wheel.getCurrentItem());
        assertEquals("上海", ((TextView) wheel.getChildAt(1)).getText().toString());
        press(wheel, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, wheel.getCurrentItem());
        // past the last item a non-cyclic wheel stays put
        press(wheel, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, wheel.getCurrentItem());
        press(wheel, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, wheel.getCurrentItem());

        // Changes are 0 to 1, 1 to 2, then 2 to 1; the press past the end adds none.
        assertEquals(3, changes.size());
        assertEquals(0, changes.get(0)[0]);
        assertEquals(1, changes.get(0)[1]);
        assertEquals(2, changes.get(2)[0]);
        assertEquals(1, changes.get(2)[1]);
    }

    @Test
    public void wheelWithLayoutRowsShowsTextInTheNamedView() {
        WheelView wheel = new WheelView(activity);
        root.addView(wheel, new FrameLayout.LayoutParams(300, 300));
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(activity, new String[]{"A", "B"});
        // With a row layout set, the adapter writes the item text into the view with this id
        // inside each row rather than into the row itself.
        adapter.setItemResource(com.zalveno.qdguanghan.R.layout.location_text_view);
        adapter.setItemTextResource(com.zalveno.qdguanghan.R.id.text_view);
        wheel.setViewAdapter(adapter);
        // One visible row means a single child, showing item 1, B.
        wheel.setVisibleItems(1);
        wheel.setCurrentItem(1);
        assertEquals(1, wheel.getChildCount());
        TextView text = (TextView) wheel.getChildAt(0).findViewById(com.zalveno.qdguanghan.R.id.text_view);
        assertEquals("B", text.getText().toString());
    }

    /**
     * Builds every page up front and reuses it: instantiateItem adds the prepared view to the
     * container, destroyItem removes it, and a page matches its key object only by identity.
     */
    private static class TextPagerAdapter extends PagerAdapter {
        private final List<TextView> pages = new ArrayList<TextView>();

        TextPagerAdapter(Activity activity, int count) {
            for (int i = 0; i < count; i++) {
                TextView page = new TextView(activity);
                page.setText("page " + i);
                pages.add(page);
            }
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    @Test
    public void verticalPagerTurnsWithUpAndDownOnly() {
        VerticalViewPager pager = new VerticalViewPager(activity);
        root.addView(pager, new FrameLayout.LayoutParams(400, 600));
        pager.setAdapter(new TextPagerAdapter(activity, 3));
        final List<Integer> selected = new ArrayList<Integer>();
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // Without this the pager cannot take focus and requestFocus would return false.
        pager.setFocusable(true);
        assertTrue(pager.requestFocus());
        ShadowLooper.idleMainLooper();

        // Pages go 0 to 1 to 2, and each turn fires onPageSelected.
        press(pager, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, pager.getCurrentItem());
        press(pager, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(2, pager.getCurrentItem());
        // no page below the last
        assertFalse(pager.executeKeyEvent(down(KeyEvent.KEYCODE_DPAD_DOWN)));
        // left and right belong to the screen (the nav list), never to the pager
        assertFalse(pager.executeKeyEvent(down(KeyEvent.KEYCODE_DPAD_LEFT)));
        assertEquals(2, pager.getCurrentItem());
        press(pager, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, pager.getCurrentItem());
        // Selected pages run 1, 2, 1; the refused DOWN and LEFT added nothing.
        assertEquals(3, selected.size());
        assertEquals(Integer.valueOf(1), selected.get(2));
    }

    @Test
    public void slideViewShowsItsAdapterViewsInTurn() {
        SlideView slideView = new SlideView(activity);
        root.addView(slideView, new FrameLayout.LayoutParams(400, 300));
        final String[] names = {"one", "two"};
        slideView.setAdapter(new android.widget.BaseAdapter() {
            @Override
            public int getCount() {
                return names.length;
            }

            @Override
            public Object getItem(int position) {
                return names[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = convertView == null ? new TextView(parent.getContext()) : (TextView) convertView;
                view.setText(names[position]);
                return view;
            }
        });
        // The adapter's first view is shown as child 0.
        assertEquals("one", ((TextView) slideView.getChildAt(0)).getText().toString());
        slideView.startAutoPlay(3000);
        // Idling the looper for exactly one 3000 ms interval advances one slide, to index 1.
        ShadowLooper.idleMainLooper(3000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, slideView.getCurrentIndex());
        assertEquals("two", ((TextView) slideView.getChildAt(0)).getText().toString());
        slideView.stopAutoPlay();
        // Two more intervals pass after stopAutoPlay and the index does not move, so the timer is
        // gone.
        ShadowLooper.idleMainLooper(6000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, slideView.getCurrentIndex());
    }
}
