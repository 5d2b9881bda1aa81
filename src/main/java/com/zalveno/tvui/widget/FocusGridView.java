/*
 * Custom ViewGroup that builds its children from a FocusGridViewAdapter and places them with its
 * own flow layout. setAdapter and every data change go through fillItems, which rebuilds all
 * children and keeps the selected index in range. onMeasure and onLayout walk the children with
 * the same wrapping rule, and onMeasure stores contentHeight so that scrollToShow can limit the
 * scroll. Selection, key handling and the focus frame belong to LayoutFocusHelper. The helper's
 * selection listener is wrapped so each selection first scrolls into view and then reaches the
 * listener set from outside.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

/**
 * Grid of adapter items laid out left to right and wrapped into rows at the grid's width (items
 * keep their own size, margins are the gaps). The grid takes focus itself, moves its selection
 * with the D-pad, frames it with the focus highlight and scrolls vertically to keep it shown.
 */
public class FocusGridView extends ViewGroup {

    /** Adapter whose views are asked for through getItemView. */
    public static abstract class FocusGridViewAdapter extends BaseAdapter {
        /**
         * Subclasses implement this instead of getView; getView forwards every call here
         * unchanged.
         */
        public abstract View getItemView(int position, View convertView, ViewGroup parent);

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return getItemView(position, convertView, parent);
        }
    }

    /**
     * Created in the constructor; it holds the selection and draws the frame.
     */
    private final LayoutFocusHelper focusHelper;
    private FocusGridViewAdapter adapter;
    /**
     * Set by setSearchFocusManually and read only in onFocusChanged.
     */
    private boolean searchFocusManually;
    /**
     * The caller's listener. The helper's own listener is fixed in the constructor and forwards to
     * this one.
     */
    private OnChildViewSelectedListener outerListener;
    /**
     * Full height of all rows plus top and bottom padding, written by onMeasure; scrollToShow uses
     * it as the scroll limit.
     */
    private int contentHeight;

    /**
     * Registered only with the current adapter. setAdapter unregisters it from the previous
     * adapter, so a replaced adapter no longer rebuilds this grid.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillItems();
        }

        @Override
        public void onInvalidated() {
            fillItems();
        }
    };

    public FocusGridView(Context context) {
        this(context, null);
    }

    public FocusGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        focusHelper = new LayoutFocusHelper(this);
        focusHelper.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {
            @Override
            public void onChildViewSelected(View view, boolean selected) {
                if (selected) {
                    // The scroll happens before the outer listener runs, so the listener already
                    // sees the final scroll position.
                    scrollToShow(view);
                }
                if (outerListener != null) {
                    outerListener.onChildViewSelected(view, selected);
                }
            }
        });
        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);
        setWillNotDraw(false);
        setFocusable(true);
        // Children never take focus, so the grid is the only focus target and D-pad keys reach
        // onKeyDown, where the helper moves the selection.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
    }

    public void setAdapter(FocusGridViewAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        // Also runs for a null adapter, which leaves the grid with no children.
        fillItems();
    }

    public FocusGridViewAdapter getAdapter() {
        return adapter;
    }

    private void fillItems() {
        // Read before the children are removed. The index survives the rebuild; the selected View
        // object does not.
        int selected = focusHelper.getSelectedViewIndex();
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViews();
        if (adapter != null) {
            for (int i = 0; i < adapter.getCount(); i++) {
                // Old children are offered back by position as convertView, so the adapter may
                // reuse them.
                View v = adapter.getView(i, i < old.length ? old[i] : null, this);
                // A returned view that still has a parent is detached first, because addView
                // refuses a view that already has one.
                if (v.getParent() instanceof ViewGroup) {
                    ((ViewGroup) v.getParent()).removeView(v);
                }
                addView(v);
            }
        }
        // Clamps to the last item: selected 7 with 5 items becomes 4, and with no items it becomes
        // -1. A negative index is passed on unchanged.
        if (selected >= getChildCount()) {
            selected = getChildCount() - 1;
        }
        focusHelper.setSelectedViewIndex(selected);
        requestLayout();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    /**
     * onMeasure and onLayout cast every child's params to MarginLayoutParams. The generate methods
     * turn any other params into that type when a child is added.
     */
    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // With an unspecified width there is nothing to wrap at, so the screen width is used
        // instead.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = getResources().getDisplayMetrics().widthPixels;
        }
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The width is limited by the grid's spec minus padding and margins. The height is
            // unspecified, so each child takes the height it asks for.
            measureChildWithMargins(child, widthMeasureSpec, 0, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // A child that would pass the right edge starts a new row, unless it is first in its
            // row, so a child wider than the grid sits on a row of its own. Example: width 1000,
            // padding 20 on each side, items 300 wide with margins; x runs 20, 320, 620, and the
            // fourth item would end at 1220 > 980, so it moves to x = 20 on the next row.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
        // Each row is as tall as its tallest child, margins included. Example: rows 200 and 250
        // high with padding 20 top and bottom give 20 + 200 + 250 + 20 = 490.
        contentHeight = y + rowHeight + getPaddingBottom();
        // resolveSize caps the height at an AT_MOST or EXACTLY limit, while contentHeight keeps
        // the uncapped value; that gap is the distance scrollToShow can scroll.
        setMeasuredDimension(width, resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Repeats the row walk from onMeasure using the measured sizes; both must change together,
        // or children land in rows other than the ones they were measured in.
        int maxRight = (r - l) - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int w = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int h = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // The child is placed inside its margins, and the margins form the gaps to its
            // neighbours.
            child.layout(x + lp.leftMargin, y + lp.topMargin, x + lp.leftMargin + child.getMeasuredWidth(),
                    y + lp.topMargin + child.getMeasuredHeight());
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    /** Scrolls vertically so the view is wholly inside the grid. */
    private void scrollToShow(View view) {
        if (view == null || getHeight() <= 0) {
            return;
        }
        // Child top and bottom are unscrolled content positions, compared against the visible
        // window from scrollY to scrollY + height.
        int top = view.getTop();
        int bottom = view.getBottom();
        int scrollY = getScrollY();
        int maxScroll = Math.max(0, contentHeight - getHeight());
        // A view above the window gets its top aligned with the top padding; a view below gets its
        // bottom aligned with the bottom padding; otherwise scrollY stays the same. Example:
        // height 400, padding 0, scrollY 0, child spanning 450 to 600 gives scrollY 200.
        if (top - getPaddingTop() < scrollY) {
            scrollY = top - getPaddingTop();
        } else if (bottom + getPaddingBottom() > scrollY + getHeight()) {
            scrollY = bottom + getPaddingBottom() - getHeight();
        }
        // Clamped between 0 and contentHeight - height, so the grid never scrolls past its first
        // or last row.
        scrollTo(0, Math.max(0, Math.min(scrollY, maxScroll)));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The frame is always drawn after the children, on top of them; this class has no option
        // to draw it underneath.
        super.dispatchDraw(canvas);
        focusHelper.drawFocus(canvas);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // Here super runs first. The first item is chosen before the helper is told, so the helper
        // already sees a selection when focus arrives. That happens only with searchFocusManually
        // on, nothing selected and at least one child.
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus && searchFocusManually && focusHelper.getSelectedView() == null && getChildCount() > 0) {
            focusHelper.setSelectedViewIndex(0);
        }
        focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (focusHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (focusHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** Drops the selection and scrolls back to the top; the next focus gain selects the first item. */
    public void resetFocus() {
        // Both the selected view and the index are reset; with no children the index becomes -1.
        focusHelper.setSelectedView(null);
        focusHelper.setSelectedViewIndex(getChildCount() > 0 ? 0 : -1);
        // Scrolls directly instead of through scrollToShow, so contentHeight plays no part here.
        scrollTo(0, 0);
        invalidate();
    }

    /** With true, gaining focus with nothing selected selects the first item. */
    public void setSearchFocusManually(boolean manually) {
        searchFocusManually = manually;
    }

    public void setFocusHighlightDrawable(int resId) {
        focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusShadowDrawable(int resId) {
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusScale(float scaleX, float scaleY) {
        focusHelper.setFocusScale(scaleX, scaleY);
    }

    public void setKeepFocus(boolean keepFocus) {
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setExcludePadding(boolean excludePadding) {
        focusHelper.setExcludePadding(excludePadding);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        // Stored here instead of being handed to the helper, so the scroll-then-forward listener
        // set in the constructor stays in place.
        outerListener = listener;
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        focusHelper.setOnMovingFocusListener(listener);
    }

    public int getSelectedViewIndex() {
        return focusHelper.getSelectedViewIndex();
    }

    public void setSelectedViewIndex(int index) {
        focusHelper.setSelectedViewIndex(index);
    }

    public View getSelectedView() {
        return focusHelper.getSelectedView();
    }
}
