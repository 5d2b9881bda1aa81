/*
 * Adds an adapter to FocusLinearLayout. Every data change rebuilds all rows through fillRows, and
 * the selected index is kept across rebuilds while it still points to a row. init fixes the
 * vertical orientation and blocks children from taking focus, so key events reach the inherited
 * onKeyDown and from there the helper.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;

/**
 * Vertical focus list: one row per adapter item, the selected row framed by the focus highlight.
 * The list takes focus itself and moves its selection with the D-pad.
 */
public class FocusListView extends FocusLinearLayout {

    private BaseAdapter adapter;

    /**
     * Both callbacks rebuild every row; there is no per-row update.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public FocusListView(Context context) {
        super(context);
        init();
    }

    public FocusListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FocusListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillRows();
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    private void fillRows() {
        // Read before removeAllViews, while the rows it refers to still exist.
        int selected = getSelectedViewIndex();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        if (adapter == null) {
            // With no adapter the rows are removed, but the selected index is left as it was.
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            // Old rows are offered back by position as convertView, so the adapter may reuse them.
            View convert = i < old.length ? old[i] : null;
            addView(adapter.getView(i, convert, this));
        }
        // Keeps the old index if it still points to a row, otherwise falls back to 0, or to -1
        // when there are no rows. Example: selected 4 with 3 new rows gives 0, not the last row.
        setSelectedViewIndex(selected >= 0 && selected < getChildCount() ? selected : (getChildCount() > 0 ? 0 : -1));
    }

    /** Selects the first row again. */
    public void resetFocus() {
        setSelectedViewIndex(getChildCount() > 0 ? 0 : -1);
        invalidate();
    }
}
