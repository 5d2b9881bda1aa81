/*
 * Keeps the selection as selectedView and selectedPosition, with pendingPosition holding an index
 * whose view is not bound yet. Arrow keys compute the next index from the span lookup's rows and
 * columns. Every change goes through changeSelection, which rescales items, informs listeners,
 * reports edges, scrolls and checks for the next page. When the wanted view is off screen or
 * recycled, the index waits in pendingPosition, and resolvePending is posted after layouts, data
 * changes and settled scrolls until the view exists. ShoppingAdapter reads its items straight from
 * the menu's content list, and the grid counts only those, so the loading footer is never
 * selectable.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.FrameLayout;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.qdguanghan.Config;
import com.zalveno.tvui.OnChildViewSelectedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Product grid of a category page. The grid itself keeps the focus and moves a selection over its
 * items with the arrow keys (row and column from the GridLayoutManager's span lookup), draws the
 * focus highlight over the selected item, scrolls it into view, asks for the next page when the
 * selection nears the end, and reports OK on an item, the edges it reaches and moves past.
 */
public class CategoryRecyclerView extends RecyclerView {
    public static final int ITEM_WIDTH = 260;
    public static final int ITEM_HEIGHT = 360;
    public static final int ITEM_PADDING = 4;

    /**
     * canLoadMore is asked before every loadNextPage, and the grid keeps no record of a load in
     * flight, so it should answer false while a page is loading to avoid duplicate requests.
     */
    public interface OnPageProcess {
        boolean canLoadMore();

        void loadNextPage();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, GetContentListData.Content content);
    }

    /** The rect's left/top/right/bottom are 1 where the selected item touches that edge. */
    public interface OnEdgeListener {
        void onEdgeReached(Rect edges);
    }

    /** Told when a key tries to move the selection past the grid (View.FOCUS_* and the column). */
    public interface OnEdgeMoveListener {
        void onEdgeMove(int direction, int step);
    }

    /**
     * Bound view of the selected item; it is dropped once a layout shows it is no longer a child,
     * while selectedPosition keeps the index.
     */
    private View selectedView;
    private int selectedPosition = -1;
    /**
     * Index to select as soon as its view is bound, or -1; only resolvePending clears it, and only
     * after finding the view.
     */
    private int pendingPosition = -1;
    private Drawable focusHighlight;
    private Drawable focusShadow;
    private float focusScaleX = 1.0f;
    private float focusScaleY = 1.0f;
    private long focusMovingDuration = 200;
    private boolean keepFocus = false;
    /**
     * When true, moving up or down into a shorter row lands on that row's last item; when false,
     * such a move fails and counts as an edge.
     */
    private boolean focusMoveOnLastRow = true;
    private boolean smoothScrolling = false;
    private int state = 0;
    private final Rect focusRect = new Rect();
    private final Rect paddingRect = new Rect();

    private OnChildViewSelectedListener childViewSelectedListener;
    private OnPageProcess pageProcess;
    private OnItemClickListener itemClickListener;
    private OnEdgeListener edgeListener;
    private OnEdgeMoveListener edgeMoveListener;

    public CategoryRecyclerView(Context context) {
        super(context);
        init();
    }

    public CategoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CategoryRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        setFocusable(true);
        // Children never take focus: the grid keeps it and moves its own selection, and
        // getChildDrawingOrder is only consulted because custom child order is enabled.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setChildrenDrawingOrderEnabled(true);
        setWillNotDraw(false);
        // With clipping off, the scaled item and the frame around it may spread past the item's
        // slot and into the padding.
        setClipChildren(false);
        setClipToPadding(false);
    }

    // ---- settings

    public void setFocusHighlightDrawable(int resId) {
        // Resource id 0 removes the frame.
        focusHighlight = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    public void setFocusShadowDrawable(int resId) {
        focusShadow = resId == 0 ? null : getResources().getDrawable(resId);
        invalidate();
    }

    /**
     * The scale is applied at the next selection change or focus gain; an item already scaled
     * keeps its size.
     */
    public void setFocusScale(float scaleX, float scaleY) {
        this.focusScaleX = scaleX;
        this.focusScaleY = scaleY;
    }

    public void setFocusMovingDuration(long duration) {
        this.focusMovingDuration = duration;
    }

    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
    }

    public void setFocusMoveOnLastRow(boolean focusMoveOnLastRow) {
        this.focusMoveOnLastRow = focusMoveOnLastRow;
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        this.childViewSelectedListener = listener;
    }

    public void setOnPageProcess(OnPageProcess pageProcess) {
        this.pageProcess = pageProcess;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnEdgeListener(OnEdgeListener listener) {
        this.edgeListener = listener;
    }

    public void setOnEdgeMoveListener(OnEdgeMoveListener listener) {
        this.edgeMoveListener = listener;
    }

    /**
     * The sale state (e.g. 1 = on sale now) is handed to the adapter, whose items show it.
     */
    public void setState(int state) {
        this.state = state;
        // Only forwarded when an adapter is set, so calling this before setAdapter leaves the
        // adapter at its own state; the adapter then rebinds every item.
        if (getAdapter() instanceof ShoppingAdapter) {
            ((ShoppingAdapter) getAdapter()).setState(state);
        }
    }

    public int getState() {
        return state;
    }

    // ---- data

    /**
     * Number of content items (the loading footer not counted).
     */
    public int getItemCount() {
        Adapter adapter = getAdapter();
        if (adapter instanceof ShoppingAdapter) {
            return ((ShoppingAdapter) adapter).getDataCount();
        }
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void notifyDataChanged() {
        Adapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Rebinding may replace the selected item's view, so the same index is selected again on
        // the next frame, once the new views are bound.
        if (selectedPosition >= 0) {
            pendingPosition = selectedPosition;
        }
        post(this::resolvePending);
    }

    // ---- selection

    public View getSelectView() {
        return selectedView;
    }

    public View getSelectedView() {
        return selectedView;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedView(View view) {
        // A view that is not a direct child, such as one already recycled, is ignored.
        if (view == null || view.getParent() != this) {
            return;
        }
        int position = getChildAdapterPosition(view);
        changeSelection(view, position);
    }

    public void setSelectedPosition(int position) {
        // Bounded by the content count, so the loading footer can never be selected.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        View view = getLayoutManager() == null ? null : getLayoutManager().findViewByPosition(position);
        if (view != null) {
            changeSelection(view, position);
        } else {
            // The item is off screen. The index is recorded at once, so key moves already start
            // from it, and the view is taken after the scroll brings it in.
            pendingPosition = position;
            selectedPosition = position;
            scrollToPosition(position);
            post(this::resolvePending);
        }
    }

    public void selectFirstItem() {
        setSelectedPosition(0);
        // With no items yet, the call above returned early; the pending 0 then stays until a
        // layout binds the first item, which is selected then.
        if (selectedView == null) {
            pendingPosition = 0;
            post(this::resolvePending);
        }
    }

    private void resolvePending() {
        if (pendingPosition < 0 || getLayoutManager() == null) {
            return;
        }
        View view = getLayoutManager().findViewByPosition(pendingPosition);
        // If the view is still missing, pendingPosition stays set for the next layout or settled
        // scroll.
        if (view != null) {
            int position = pendingPosition;
            pendingPosition = -1;
            changeSelection(view, position);
        }
    }

    private void changeSelection(View view, int position) {
        View old = selectedView;
        // The old item loses its state and scale at once, with its running animation cancelled, so
        // two items are never enlarged together.
        if (old != null && old != view) {
            old.setSelected(false);
            old.animate().cancel();
            old.setScaleX(1.0f);
            old.setScaleY(1.0f);
            if (childViewSelectedListener != null) {
                childViewSelectedListener.onChildViewSelected(old, false);
            }
        }
        selectedView = view;
        selectedPosition = position;
        if (view != null) {
            // Without focus, and with keepFocus off, the selection is only recorded; the item is
            // enlarged when the grid gains focus.
            if (hasFocus() || keepFocus) {
                view.setSelected(true);
                view.animate().scaleX(focusScaleX).scaleY(focusScaleY).setDuration(focusMovingDuration).start();
            }
            if (childViewSelectedListener != null && old != view) {
                childViewSelectedListener.onChildViewSelected(view, true);
            }
            notifyEdges(position);
            // Every change starts a smooth scroll to the item, even when it is already fully
            // visible.
            if (getLayoutManager() != null && position >= 0) {
                smoothScrollToPosition(position);
            }
        }
        checkLoadMore(position);
        invalidate();
    }

    private void checkLoadMore(int position) {
        if (pageProcess == null || position < 0) {
            return;
        }
        // Example: 4 columns and 20 items give a threshold of 20 - 8 = 12, so selecting position
        // 12 or later asks for the next page.
        int span = getSpanCount();
        // two rows before the end the next page is asked for
        if (position >= getItemCount() - span * 2 && pageProcess.canLoadMore()) {
            pageProcess.loadNextPage();
        }
    }

    private void notifyEdges(int position) {
        if (edgeListener == null || position < 0) {
            return;
        }
        // Each side is 1 or 0. Example with 4 columns and 10 one-span items: position 5 is row 1,
        // column 1, giving left 0, top 0, right 0 (position 6 shares its row) and bottom 0 (the
        // last row is 2); position 9 gives right 1 and bottom 1.
        Rect edges = new Rect();
        int span = getSpanCount();
        int col = getSpanIndex(position);
        int row = getRow(position);
        edges.left = col == 0 ? 1 : 0;
        edges.right = (position == getItemCount() - 1 || getRow(position + 1) != row
                || col + getSpanSize(position) >= span) ? 1 : 0;
        edges.top = row == 0 ? 1 : 0;
        edges.bottom = row == getRow(getItemCount() - 1) ? 1 : 0;
        edgeListener.onEdgeReached(edges);
    }

    // ---- grid arithmetic

    private int getSpanCount() {
        if (getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) getLayoutManager()).getSpanCount();
        }
        // Any other layout manager is treated as one column, where each position is its own row at
        // column 0.
        return 1;
    }

    private GridLayoutManager.SpanSizeLookup getLookup() {
        if (getLayoutManager() instanceof GridLayoutManager) {
            return ((GridLayoutManager) getLayoutManager()).getSpanSizeLookup();
        }
        return null;
    }

    private int getRow(int position) {
        GridLayoutManager.SpanSizeLookup lookup = getLookup();
        if (lookup == null) {
            return position;
        }
        return lookup.getSpanGroupIndex(position, getSpanCount());
    }

    private int getSpanIndex(int position) {
        GridLayoutManager.SpanSizeLookup lookup = getLookup();
        if (lookup == null) {
            return 0;
        }
        return lookup.getSpanIndex(position, getSpanCount());
    }

    private int getSpanSize(int position) {
        GridLayoutManager.SpanSizeLookup lookup = getLookup();
        if (lookup == null) {
            return 1;
        }
        return lookup.getSpanSize(position);
    }

    /**
     * The item of the given row whose column is the nearest at or before col; -1 when the row
     * does not exist (or, with focusMoveOnLastRow off, when the row has no item at that column).
     */
    private int findInRow(int row, int col) {
        int count = getItemCount();
        // A row before the first or after the last item's row has no item.
        if (row < 0 || count == 0 || row > getRow(count - 1)) {
            return -1;
        }
        int found = -1;
        int start = selectedPosition < 0 ? 0 : selectedPosition;
        // The walk goes forward for a row at or below the current one and backward for a row above
        // it, and it stops once it has passed the target row.
        int step = row >= getRow(start) ? 1 : -1;
        for (int p = start; p >= 0 && p < count; p += step) {
            int r = getRow(p);
            if (r == row) {
                int c = getSpanIndex(p);
                // Keeps the item with the largest column not past col. Example with 4 columns, 10
                // items, selection 9 (row 2, column 1) and UP: walking back, 7 and 6 sit past
                // column 1, 5 is at column 1 and is kept, 4 at column 0 is smaller, and 3 is in
                // row 0, so the result is 5.
                if (c <= col && (found < 0 || c > getSpanIndex(found))) {
                    found = p;
                }
            } else if ((step > 0 && r > row) || (step < 0 && r < row)) {
                break;
            }
        }
        // Example: from position 7 (column 3), DOWN finds 9 at column 1; 1 + 1 <= 3 means it does
        // not reach column 3, so with this setting off the move fails.
        if (found >= 0 && !focusMoveOnLastRow) {
            int c = getSpanIndex(found);
            if (c + getSpanSize(found) <= col) {
                return -1;
            }
        }
        return found;
    }

    private int nextPosition(int direction) {
        int count = getItemCount();
        int position = selectedPosition;
        if (position < 0 || position >= count) {
            // With no valid selection, any arrow selects the first item, or nothing in an empty
            // grid.
            return count > 0 ? 0 : -1;
        }
        int row = getRow(position);
        int col = getSpanIndex(position);
        switch (direction) {
            case FOCUS_LEFT:
                // Column 0 is the left edge; the selection does not move to the end of the
                // previous row.
                return (col > 0 && position > 0) ? position - 1 : -1;
            case FOCUS_RIGHT:
                // Moving right stops at the row's last item instead of wrapping.
                return (position + 1 < count && getRow(position + 1) == row) ? position + 1 : -1;
            case FOCUS_UP:
                return findInRow(row - 1, col);
            case FOCUS_DOWN:
                return findInRow(row + 1, col);
            default:
                return -1;
        }
    }

    // ---- keys and focus

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int direction;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // OK is consumed on key-down; the click fires on key-up.
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
        int next = nextPosition(direction);
        if (next >= 0) {
            setSelectedPosition(next);
            return true;
        }
        // At the top or bottom, the listener is told the current column and the key is consumed.
        // At the left or right, or with no listener, the key goes unhandled, so the window's
        // default focus search may take focus out of the grid.
        if (edgeMoveListener != null && (direction == FOCUS_UP || direction == FOCUS_DOWN)) {
            edgeMoveListener.onEdgeMove(direction, selectedPosition < 0 ? 0 : getSpanIndex(selectedPosition));
            return true;
        }
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            performItemClick();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    public void performItemClick() {
        // Nothing happens without a listener or a selected view.
        if (itemClickListener == null || selectedView == null || selectedPosition < 0) {
            return;
        }
        GetContentListData.Content content = null;
        // With any other adapter, the listener gets a null content.
        if (getAdapter() instanceof ShoppingAdapter) {
            content = ((ShoppingAdapter) getAdapter()).getItem(selectedPosition);
        }
        itemClickListener.onItemClick(selectedView, selectedPosition, content);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // The remembered view may have been recycled while focus was away, so the stored index
            // is selected again, clamped to the last item: with selectedPosition 30 and 12 items,
            // position 11 is selected.
            if (selectedView == null || selectedView.getParent() != this) {
                selectedView = null;
                int position = selectedPosition >= 0 ? selectedPosition : 0;
                if (getItemCount() > 0) {
                    setSelectedPosition(Math.min(position, getItemCount() - 1));
                }
            } else {
                selectedView.setSelected(true);
                selectedView.animate().scaleX(focusScaleX).scaleY(focusScaleY).setDuration(focusMovingDuration).start();
                if (childViewSelectedListener != null) {
                    childViewSelectedListener.onChildViewSelected(selectedView, true);
                }
            }
        } else if (selectedView != null && !keepFocus) {
            // Losing focus drops the highlight unless keepFocus holds it; selectedView and
            // selectedPosition are kept for the return.
            selectedView.setSelected(false);
            selectedView.animate().cancel();
            selectedView.setScaleX(1.0f);
            selectedView.setScaleY(1.0f);
        }
        invalidate();
    }

    // ---- layout manager hooks

    /** Duration for a smooth scroll of dx pixels; 0 or less keeps the default. */
    public int calculateScrollTime(int dx) {
        // Always 0, so the default duration is kept.
        return 0;
    }

    /** Scrolls so that the target item ends up in the middle of the grid. */
    public int calculateScrollDistance(int viewStart, int viewEnd, int boxStart, int boxEnd) {
        // Returns the distance from the item's centre to the box's centre. Example: item 100..360
        // and box 0..1080 give 540 - 230 = 310.
        int boxCenter = boxStart + (boxEnd - boxStart) / 2;
        int viewCenter = viewStart + (viewEnd - viewStart) / 2;
        return boxCenter - viewCenter;
    }

    public void onSmoothScrollStart() {
        smoothScrolling = true;
    }

    public void onSmoothScrollStop() {
        smoothScrolling = false;
        invalidate();
    }

    public boolean isSmoothScrolling() {
        return smoothScrolling;
    }

    public void onLayoutScrolled(int dy) {
        invalidate();
    }

    public void onScrollSettled() {
        // A settled scroll may have brought a pending item into view, so it is tried again.
        resolvePending();
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The selected view was recycled during this layout: its reference is dropped and, unless
        // another index already waits, its index becomes pending.
        if (selectedView != null && selectedView.getParent() != this) {
            selectedView = null;
            if (pendingPosition < 0) {
                pendingPosition = selectedPosition;
            }
        }
        if (pendingPosition >= 0) {
            // Posted rather than run now, since the layout pass is still in progress.
            post(this::resolvePending);
        }
    }

    // ---- drawing

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // the selected item is drawn last so that its scaled frame lies above its neighbours
        int selected = selectedView == null ? -1 : indexOfChild(selectedView);
        if (selected < 0) {
            return i;
        }
        // Example with 5 children and the selected one at index 1: the draw order is 0, 2, 3, 4,
        // 1.
        if (i == childCount - 1) {
            return selected;
        }
        if (i >= selected) {
            return i + 1;
        }
        return i;
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // No frame is drawn without focus (unless keepFocus holds it) or while the selected view
        // is not a child.
        if (selectedView == null || selectedView.getParent() != this || !(hasFocus() || keepFocus)) {
            return;
        }
        focusRect.set(selectedView.getLeft(), selectedView.getTop(), selectedView.getRight(), selectedView.getBottom());
        // The rect follows the item's translation. Because getLeft through getBottom ignore
        // scaling, it is grown by half the added size on each side: 260 px wide at scale 1.1 gives
        // 13 px per side, 286 px in all.
        focusRect.offset(Math.round(selectedView.getTranslationX()), Math.round(selectedView.getTranslationY()));
        int dw = Math.round(focusRect.width() * (selectedView.getScaleX() - 1) / 2);
        int dh = Math.round(focusRect.height() * (selectedView.getScaleY() - 1) / 2);
        focusRect.inset(-dw, -dh);
        if (focusShadow != null) {
            drawFrame(canvas, focusShadow);
        }
        if (focusHighlight != null) {
            drawFrame(canvas, focusHighlight);
        }
    }

    private void drawFrame(Canvas canvas, Drawable drawable) {
        // The bounds are widened by the drawable's padding, so its padded content area matches the
        // item's scaled rect.
        drawable.getPadding(paddingRect);
        drawable.setBounds(focusRect.left - paddingRect.left, focusRect.top - paddingRect.top,
                focusRect.right + paddingRect.right, focusRect.bottom + paddingRect.bottom);
        drawable.draw(canvas);
    }

    // ---- adapter

    static class ItemHolder extends ViewHolder {
        ItemHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Items of one menu's content list (as its GetContentList protocol holds them, page after
     * page), plus a full-row loading footer while more can be loaded and the footer is on.
     */
    public static class ShoppingAdapter extends Adapter<ViewHolder> {
        protected static final int TYPE_ITEM = 0;
        protected static final int TYPE_FOOTER = 1;

        protected final Context context;
        protected final GetMenuData.Menu menu;
        private boolean showFooter = true;
        protected int state = 0;

        public ShoppingAdapter(Context context, GetMenuData.Menu menu) {
            this.context = context;
            this.menu = menu;
        }

        protected GetContentList getProtocol() {
            if (menu == null) {
                return null;
            }
            return menu.getContentList(context, Config.getInstance());
        }

        protected List<GetContentListData.Content> getContents() {
            GetContentList protocol = getProtocol();
            // Read from the menu's protocol on every call, with nothing cached here; any missing
            // level yields a new empty list rather than null.
            if (protocol == null || protocol.getData() == null || protocol.getData().getContents() == null) {
                return new ArrayList<GetContentListData.Content>();
            }
            return protocol.getData().getContents();
        }

        public int getDataCount() {
            return getContents().size();
        }

        public GetContentListData.Content getItem(int position) {
            List<GetContentListData.Content> contents = getContents();
            if (position >= 0 && position < contents.size()) {
                return contents.get(position);
            }
            return null;
        }

        public boolean hasMore() {
            GetContentList protocol = getProtocol();
            if (protocol == null) {
                return false;
            }
            // Example: 24 loaded of 60 total means there is more to load.
            return getDataCount() < protocol.getTotalCount();
        }

        public void setShowFooter(boolean showFooter) {
            this.showFooter = showFooter;
        }

        public void setState(int state) {
            this.state = state;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // The footer adds one position only when the footer is on, at least one item exists
            // and more can be loaded: 24 of 60 gives 25.
            int count = getDataCount();
            if (showFooter && count > 0 && hasMore()) {
                count++;
            }
            return count;
        }

        @Override
        public int getItemViewType(int position) {
            // The position just past the content, the footer, is the only TYPE_FOOTER.
            return position < getDataCount() ? TYPE_ITEM : TYPE_FOOTER;
        }

        /** The cell of one content item. */
        protected View createItemView(ViewGroup parent) {
            return new CategoryItemView(parent.getContext());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The footer is a centred progress spinner in a frame as wide as the grid.
            if (viewType == TYPE_FOOTER) {
                FrameLayout footer = new FrameLayout(parent.getContext());
                ProgressBar progressBar = new ProgressBar(parent.getContext());
                footer.addView(progressBar, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
                footer.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ItemHolder(footer);
            }
            return new ItemHolder(createItemView(parent));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The footer needs no binding.
            if (getItemViewType(position) != TYPE_ITEM) {
                return;
            }
            final View view = holder.itemView;
            GetContentListData.Content content = getItem(position);
            bindItemView(view, content);
        }

        /**
         * Only CategoryItemView cells are filled, so a subclass that returns another view from
         * createItemView must override this as well.
         */
        protected void bindItemView(final View view, GetContentListData.Content content) {
            if (view instanceof CategoryItemView) {
                CategoryItemView itemView = (CategoryItemView) view;
                // reset runs on every bind, before the content is set and also when the content is
                // null.
                itemView.reset();
                if (content != null) {
                    itemView.setContent(content);
                    itemView.refresh();
                    // the picture is sized after the cell is laid out
                    itemView.post(itemView::loadImage);
                }
            }
        }
    }
}
