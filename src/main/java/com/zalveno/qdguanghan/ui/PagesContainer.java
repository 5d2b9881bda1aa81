/*
 * ViewPager whose pages are GridPage views kept in an index-keyed map and served by an inner
 * PagerAdapter that adds and removes the same view objects rather than creating new ones. Callers
 * add pages and then call refreshPages. Selecting a page loads it and reports it, and UP and BACK
 * presses left unhandled are reported to the same OnEventListener.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.qdguanghan.page.GridPage;

import java.util.Map;
import java.util.TreeMap;

/**
 * Pager of the category screen's GridPages, one per sub menu, keyed by index. LEFT / RIGHT past a
 * page's edge turn the page (ViewPager's own arrow handling); the page that becomes current
 * loads its content. UP off the top and BACK are reported to the OnEventListener as focus
 * leaving (direction View.FOCUS_UP or 4).
 */
public class PagesContainer extends ViewPager {
    /**
     * TreeMap keeps pages in index order; keys are expected to run 0..count-1, because the adapter
     * looks pages up by pager position.
     */
    private final Map<Integer, GridPage> pages = new TreeMap<Integer, GridPage>();
    private LimitedShoppingLabelsView.OnEventListener eventListener;
    private final PagesAdapter adapter = new PagesAdapter();

    public PagesContainer(Context context) {
        super(context);
        init();
    }

    public PagesContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setAdapter(adapter);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                GridPage page = getPage(position);
                if (page != null) {
                    page.loadContent();
                }
                if (eventListener != null) {
                    eventListener.onItemSelected(position, 0);
                }
            }
        });
    }

    private class PagesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridPage page = pages.get(position);
            // A page that is already attached is reused as is, since adding a view that already
            // has a parent throws.
            if (page.getParent() == null) {
                container.addView(page);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is detached but stays in the map, so instantiateItem can attach it again
            // later.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // A page's map key is its position, so pages stay in place across
            // notifyDataSetChanged; a page no longer in the map returns POSITION_NONE and is
            // dropped.
            for (Map.Entry<Integer, GridPage> entry : pages.entrySet()) {
                if (entry.getValue() == object) {
                    return entry.getKey();
                }
            }
            return POSITION_NONE;
        }
    }

    public void setOnEventListener(LimitedShoppingLabelsView.OnEventListener listener) {
        this.eventListener = listener;
    }

    public void addPage(int index, GridPage page) {
        pages.put(index, page);
    }

    public GridPage getPage(int index) {
        return pages.get(index);
    }

    public int getPageCount() {
        return pages.size();
    }

    /**
     * Call after adding pages so that the pager shows them.
     */
    public void refreshPages() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Drops every page as well as their views.
     */
    @Override
    public void removeAllViews() {
        // The map is cleared and the adapter notified before the views are removed, so the pager's
        // count is already 0 when its children go.
        pages.clear();
        adapter.notifyDataSetChanged();
        super.removeAllViews();
    }

    public GridPage getCurrentChild() {
        return pages.get(getCurrentItem());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ViewPager and the focused page get the event first; only keys they leave unhandled reach
        // the listener.
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && eventListener != null) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                eventListener.onFocusLeave(getCurrentItem(), View.FOCUS_UP);
                return true;
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                eventListener.onFocusLeave(getCurrentItem(), KeyEvent.KEYCODE_BACK);
                return true;
            }
        }
        // Key-up events, other keys, or no listener: the event is left unconsumed for the parent.
        return false;
    }
}
