/*
 * Shows a vertical strip of rows taken from a WheelViewAdapter and lets DPAD keys move the
 * selection. Every change ends in rebuildItems, which discards all child views and asks the
 * adapter for fresh ones around currentItem: an adapter swap, a data-set notification, a new
 * visible count, the cyclic flag or a new index. setCurrentItem is the one path that moves the
 * index. It wraps or rejects the index, rebuilds the rows, then tells the changing listeners.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.qdguanghan.ui.kankan.wheel.widget.adapters.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Vertical wheel for a TV remote: shows visibleItems rows centred on the current item (the middle
 * row is the selected one) and steps with DPAD_UP / DPAD_DOWN while it has focus. Listeners hear
 * every change of the current item.
 */
public class WheelView extends LinearLayout {
    private static final int DEF_VISIBLE_ITEMS = 5;

    private WheelViewAdapter viewAdapter;
    private int currentItem = 0;
    private int visibleItems = DEF_VISIBLE_ITEMS;
    private boolean cyclic = false;
    /**
     * Listeners run in the order they were added, and a listener added twice is told twice.
     */
    private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();

    /**
     * Any change the adapter reports, including invalidation, rebuilds every row.
     */
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuildItems();
        }

        @Override
        public void onInvalidated() {
            rebuildItems();
        }
    };

    public WheelView(Context context) {
        super(context);
        init();
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public WheelView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setFocusable(true);
    }

    public int getVisibleItems() {
        return visibleItems;
    }

    /**
     * The count is not checked. An even count such as 4 gives half 2 and rows current-2 to
     * current+1, so the selected row sits just below the middle.
     */
    public void setVisibleItems(int count) {
        visibleItems = count;
        rebuildItems();
    }

    public WheelViewAdapter getViewAdapter() {
        return viewAdapter;
    }

    /**
     * Unregisters from the old adapter first so its later notifications no longer rebuild this
     * wheel. A null adapter leaves the wheel empty.
     */
    public void setViewAdapter(WheelViewAdapter viewAdapter) {
        if (this.viewAdapter != null) {
            this.viewAdapter.unregisterDataSetObserver(dataObserver);
        }
        this.viewAdapter = viewAdapter;
        if (this.viewAdapter != null) {
            this.viewAdapter.registerDataSetObserver(dataObserver);
        }
        rebuildItems();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(OnWheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    protected void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * The animated flag is ignored; this does exactly what setCurrentItem(index) does.
     */
    public void setCurrentItem(int index, boolean animated) {
        setCurrentItem(index);
    }

    /**
     * Out-of-range indexes wrap round on a cyclic wheel and are ignored otherwise. Listeners are
     * told only when the index really changes.
     */
    public void setCurrentItem(int index) {
        int count = getItemsCount();
        // With no adapter or no items, the index is left as it is and nothing is rebuilt.
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Wrap example with count 10: the loop turns -3 into 7, and the modulo turns 12
                // into 2.
                while (index < 0) {
                    index += count;
                }
                index %= count;
            } else {
                return;
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            rebuildItems();
            notifyChangingListeners(old, currentItem);
        } else {
            // For the same index the rows are still rebuilt, but no listener is told.
            rebuildItems();
        }
    }

    public boolean isCyclic() {
        return cyclic;
    }

    public void setCyclic(boolean isCyclic) {
        this.cyclic = isCyclic;
        rebuildItems();
    }

    private int getItemsCount() {
        return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
    }

    /**
     * Lays out the rows around the current item; rows past either end are empty (or wrap on a
     * cyclic wheel). The current item is kept inside the adapter's range.
     */
    private void rebuildItems() {
        removeAllViews();
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        // Keeps currentItem in range after the data shrinks; for example, 8 with 5 items becomes
        // 4. Listeners are not told of this change.
        if (currentItem >= count) {
            currentItem = count - 1;
        } else if (currentItem < 0) {
            currentItem = 0;
        }
        // Example with 5 visible rows, current 0, non-cyclic: i runs from -2 to 2, so the top two
        // rows are empty items and the third row shows item 0.
        int half = visibleItems / 2;
        for (int i = currentItem - half; i < currentItem - half + visibleItems; i++) {
            int index = i;
            if (cyclic && count > 0) {
                // Also brings negative positions into range: i = -1 with 10 items gives ((-1 % 10)
                // + 10) % 10 = 9.
                index = ((i % count) + count) % count;
            }
            View row;
            if (index >= 0 && index < count) {
                row = viewAdapter.getItem(index, null, this);
            } else {
                row = viewAdapter.getEmptyItem(null, this);
            }
            // A null row from the adapter is left out, so fewer rows are shown.
            if (row == null) {
                continue;
            }
            // Compares the unwrapped position, so only the middle row is selected even when a
            // short cyclic wheel shows the current item twice.
            row.setSelected(i == currentItem);
            // Rows must not take focus, or DPAD keys would go to them instead of this view's
            // onKeyDown.
            row.setFocusable(false);
            // Zero height with weight 1 splits the wheel's height equally among the rows.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // On a cyclic wheel, stepping up from 0 asks for -1, which setCurrentItem wraps to the
            // last item.
            if (cyclic || currentItem > 0) {
                setCurrentItem(currentItem - 1);
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (cyclic || currentItem < getItemsCount() - 1) {
                setCurrentItem(currentItem + 1);
                return true;
            }
        }
        // At either end of a non-cyclic wheel the key is not consumed, so it passes on to the
        // default handling.
        return super.onKeyDown(keyCode, event);
    }
}
