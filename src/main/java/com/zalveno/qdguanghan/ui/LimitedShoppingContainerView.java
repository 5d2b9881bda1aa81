/*
 * A ViewPager that shows one LimitedShoppingListView page per menu and reloads a page when it is
 * selected by setCurrentItem or when scrolling settles on it. Pages are kept in pageViews, keyed
 * by menu index, and the inner adapter only reads that map, so the map is filled before setAdapter
 * runs. D-pad left and right step one page and ask the new page to focus its first item. Up, when
 * nothing inside can take focus, and back report leaving through the labels view's
 * OnEventListener, as does each page change. The expected order is setMenus, then
 * setOnEventListener, then setCurrentItem.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LimitedShoppingContainerView extends ViewPager {

    /**
     * Keys run from 0 to menus.size() - 1 with no gaps, because setCurrentItem creates every
     * index. getCount relies on this, since it uses the map size as the page count.
     */
    private Map<Integer, LimitedShoppingListView> pageViews = new HashMap<Integer, LimitedShoppingListView>();
    private LimitedShoppingLabelsView.OnEventListener eventListener;
    private List<Menu> menus;

    public LimitedShoppingContainerView(Context context) {
        super(context);
        initView();
    }

    public LimitedShoppingContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Each position maps to a page view that already exists. That view is returned as the page
     * key, so isViewFromObject only needs an identity check.
     */
    private class ContentAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = pageViews.get(position);
            container.removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Recursively finds the visible focusable view with the smallest window x. A focusable parent
     * other than this container is returned at once. An invisible parent, or a subtree with
     * nothing focusable, gives null. The strict comparison keeps the earliest child when two share
     * the same x.
     */
    private View findLeftmostFocusable(ViewGroup parent) {
        int[] location_wrapper = new int[2];
        int result_x = Integer.MAX_VALUE;
        View leftmost_view = null;

        if (parent.getVisibility() != View.VISIBLE)
            return null;
        if (parent.isFocusable() && parent != this)
            return parent;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view_itr = parent.getChildAt(i);
            if (view_itr.getVisibility() != View.VISIBLE)
                continue;
            if (view_itr.isFocusable() == false) {
                if (!(view_itr instanceof ViewGroup))
                    continue;
                // A non-focusable group is replaced by its own leftmost focusable descendant,
                // which may be null and is then skipped.
                view_itr = findLeftmostFocusable((ViewGroup) view_itr);
            }
            if (view_itr != null) {
                view_itr.getLocationInWindow(location_wrapper);
                if (location_wrapper[0] < result_x) {
                    result_x = location_wrapper[0];
                    leftmost_view = view_itr;
                }
            }
        }
        return leftmost_view;
    }

    /**
     * Walks up the parent chain and stops at the first parent that is not a ViewGroup, such as the
     * view root.
     */
    private boolean isChildOfThis(View v) {
        ViewParent current_parent = v.getParent();
        while (current_parent instanceof ViewGroup) {
            if (current_parent == this)
                return true;
            current_parent = current_parent.getParent();
        }
        return false;
    }

    /**
     * Needs menus to be set and index to be within it. The page is only stored here; its content
     * is loaded later by initPage.
     */
    private void createPage(int index) {
        LimitedShoppingListView pageView = new LimitedShoppingListView(getContext(), menus.get(index));
        pageViews.put(index, pageView);
    }

    /**
     * Expects createPage to have already made the page for this index.
     */
    private void initPage(int index) {
        pageViews.get(index).reload();
    }

    private void initView() {
        setFocusable(false);
        setFocusableInTouchMode(false);
        addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                // A page change reports -1 as the state, because the pager does not know the tab's
                // state.
                if (eventListener != null) {
                    eventListener.onItemSelected(index, -1);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Reloads the page only once scrolling has fully stopped, not on every frame of a
                // swipe.
                if (state == SCROLL_STATE_IDLE) {
                    int index = getCurrentItem();
                    initPage(index);
                }
            }

        });
    }

    /**
     * Returns true when focus should leave upward. The focused view is treated as null when it is
     * the container itself or lies outside it, so FocusFinder then searches from the container's
     * own edge. If no target is found, or the target is outside this pager, onFocusLeave(FOCUS_UP)
     * is sent and the key is consumed. Otherwise false lets the default pager handling move focus.
     */
    private boolean moveFocusUp() {
        View focusView = findFocus();
        if (focusView == this) {
            focusView = null;
        } else {
            boolean isParent = false;
            if (focusView != null) {
                ViewParent parent = focusView.getParent();
                while (parent instanceof ViewGroup) {
                    if (parent == this) {
                        isParent = true;
                        break;
                    } else {
                        parent = parent.getParent();
                    }
                }
            }
            if (!isParent) {
                focusView = null;
            }
        }

        focusView = FocusFinder.getInstance().findNextFocus(this, focusView, View.FOCUS_UP);
        if (focusView == null || !isChildOfThis(focusView)) {
            if (eventListener != null) {
                eventListener.onFocusLeave(getCurrentItem(), FOCUS_UP);
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int index = getCurrentItem();
            int keyCode = event.getKeyCode();
            switch (keyCode) {
            // At page 0 the key is still consumed, so left never moves focus out of the pager.
            // Right behaves the same way on the last page.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (index > 0) {
                    index--;
                    setCurrentItem(index);
                    LimitedShoppingListView view = pageViews.get(index);
                    view.requestFocusFirstItem();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (index < pageViews.size() - 1) {
                    index++;
                    setCurrentItem(index);
                    LimitedShoppingListView view = pageViews.get(index);
                    view.requestFocusFirstItem();
                }
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                if (moveFocusUp()) {
                    return true;
                }
                break;
            // Back is reported the same way as leaving upward, using FOCUS_UP.
            case KeyEvent.KEYCODE_BACK:
                if (eventListener != null) {
                    eventListener.onFocusLeave(getCurrentItem(), FOCUS_UP);
                }
                return true;
            }
        }

        // Key-up events, and keys not handled above, fall through to the normal ViewPager
        // handling.
        return super.executeKeyEvent(event);
    }

    /**
     * A view counts as its own descendant. The recursion stops at the first parent that is not a
     * ViewGroup.
     */
    public boolean isDescendantOf(View viewCandidate, View viewPotentialAncestor) {
        if (viewCandidate == viewPotentialAncestor) {
            return true;
        } else {
            ViewParent viewParent = viewCandidate.getParent();
            if (viewParent instanceof ViewGroup) {
                return isDescendantOf((View) viewParent, viewPotentialAncestor);
            }
        }
        return false;
    }

    public void setItemState(int index, int state) {
        // Only the upper bound is checked here. A missing key returns null from the map, and the
        // null check below then skips it.
        if (index >= pageViews.size()) {
            return;
        }
        LimitedShoppingListView view = pageViews.get(index);
        if (view != null) {
            view.setState(state);
        }
    }

    @Override
    public View focusSearch(View source, int direction) {
        View v = super.focusSearch(source, direction);
        // Any focus target outside this pager is turned into null, so the normal focus search
        // never leaves the pager. Leaving goes through onFocusLeave instead.
        if (v != null && !isDescendantOf(v, this)) {
            return null;
        }
        return v;
    }

    public View getCurrentFocusView() {
        // Returns null before any pages are built, for example after setMenus has been called but
        // setCurrentItem has not.
        if (pageViews.size() <= 0) {
            return null;
        }
        int index = getCurrentItem();
        View view = pageViews.get(index);
        if (view != null) {
            return findLeftmostFocusable((ViewGroup) view);
        }
        return null;
    }

    /**
     * The first call after setMenus builds every page, starting at index and then adding the
     * earlier ones. For example, with 4 menus and index 2, pages are created in the order 2, 3, 1,
     * 0. Later calls only switch pages and reload the one selected. Null or empty menus make this
     * a no-op.
     */
    @Override
    public void setCurrentItem(int index) {
        if (menus == null || menus.isEmpty()) {
            return;
        }
        if (pageViews.size() == 0) {
            int size = menus.size();
            for (int i = index; i < size; i++) {
                createPage(i);
            }
            for (int i = index - 1; i >= 0; i--) {
                createPage(i);
            }
            setAdapter(new ContentAdapter());
        }
        super.setCurrentItem(index);
        initPage(index);
    }

    public void setMenus(List<Menu> menus) {
        // Clearing the pages makes the next setCurrentItem rebuild them for the new list.
        pageViews.clear();
        this.removeAllViews();
        this.menus = menus;
    }

    public void setOnEventListener(LimitedShoppingLabelsView.OnEventListener onEventListener) {
        this.eventListener = onEventListener;
    }

}
