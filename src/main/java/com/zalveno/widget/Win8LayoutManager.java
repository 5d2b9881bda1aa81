/*
 * Places RecyclerView children at rectangles precomputed by Win8PositionHelper instead of running
 * a flow of its own. The first layout caches every item's padded rectangle in itemRects and
 * attaches all items when starting from the top. Later layouts and every scroll detach everything
 * and re-add only the items whose cached rectangle meets an enlarged viewport, shifted by the
 * scroll offset. The helper must have finished computeLayout before anything is laid out. Its
 * listener supplies the content height that bounds scrolling and clears lastLayoutKey so the next
 * onLayoutChildren runs again, and focus requests can optionally scroll the focused child toward
 * the centre.
 */
package com.zalveno.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.zalveno.appbase.utils.Log;

public class Win8LayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {
    private static final String TAG = "Win8LayoutManager";
    /**
     * Cached rectangle of each adapter position in RecyclerView coordinates, that is the helper's
     * rectangle plus left and top padding. fillFrom fills it and fillIntersecting reads it,
     * subtracting the scroll offset; entries are only ever overwritten, never removed.
     */
    private final SparseArray<Rect> itemRects;

    private Win8PositionHelper positionHelper;
    /**
     * The verticalOffset at which relayout last finished, or -1 when invalidated. relayout returns
     * early while it equals verticalOffset, so the position listener and setForceRelayout both
     * reset it to -1 to make the next onLayoutChildren do real work.
     */
    private int lastLayoutKey = -1;
    /**
     * Scratch rect that receives the item decoration insets in fillFrom.
     */
    private final Rect decorRect= new Rect();

    /**
     * Scroll distances from the content start in pixels; the scroll methods keep them between 0
     * and the maximum offset, and a full relayout from the top resets both to 0.
     */
    private int verticalOffset;
    private int horizontalOffset;

    private int orientation;
    private boolean forceRelayout = false;

    public Win8LayoutManager(int orientation, Win8PositionHelper positionHelper) {
        this.orientation = orientation;
        itemRects = new SparseArray<>();
        this.positionHelper = positionHelper;
        // Called by the helper after a grid block grows: the new content height becomes the scroll
        // limit, and the layout key is cleared so the next onLayoutChildren picks up the new
        // rectangles.
        this.positionHelper.setPositionChangeListener(
            position -> {
                contentExtent = position;
                lastLayoutKey = -1;
            }
        );
    }

    /**
     * Walks children from index from toward to (to excluded, step 1 or -1) and returns the first
     * whose vertical extent, margins included, overlaps the visible band. With completelyVisible
     * it wants full containment and falls back to the first partial overlap when
     * acceptPartiallyVisible is set; it returns null when nothing overlaps. Only the vertical axis
     * is checked.
     */
    private View findVisibleChild(int from, int to, boolean completelyVisible, boolean acceptPartiallyVisible) {
        int start = getPaddingTop();
        // Without clipToPadding, children drawn into the top padding count as visible, so the band
        // starts at 0; the bottom padding is always excluded.
        if (!getClipToPadding()) {
            start = 0;
        }
        int end = getHeight() - getPaddingBottom();

        int next = (to > from ? 1 : -1);
        View weakCandidate = null;
        for (int i = from; i != to; i += next) {
            View child = getChildAt(i);
            int childStart = getTopWithMargin(child);
            int childEnd = getBottomWithMargin(child);

            if (childStart < end && childEnd > start) {
                if (completelyVisible) {
                    if (childStart >= start && childEnd <= end) {
                        return child;
                    } else if (acceptPartiallyVisible && weakCandidate == null) {
                        weakCandidate = child;
                    }
                } else {
                    return child;
                }
            }
        }
        return weakCandidate;
    }
    private RecyclerView.Recycler recycler;
    /**
     * Records the rectangle of every position from startPos to the end. With startPos 0 each view
     * is attached and stays laid out. Otherwise the view is only fetched, measured and laid out so
     * its rectangle can be cached, then handed back to the recycler, and attaching it is left to
     * fillIntersecting.
     */
    private void fillFrom(RecyclerView.Recycler recycler, int startPos){
        Log.d(TAG, "fill start..." + startPos + " rect size:" + itemRects.size());
        View v = null;
        final int itemCount = getItemCount();

        for (int i = startPos; i < itemCount; i++) {
            v = recycler.getViewForPosition(i);
            calculateItemDecorationsForChild(v, decorRect);
            final int itemWidth = getItemWidth(i);
            final int itemHeight = getItemHeight(i);
            // The width and height passed here are the helper's full rectangle size; measureChild
            // takes the margins off and measures exactly.
            measureChild(v, itemWidth, itemHeight);

            if (startPos == 0) {
                addView(v);
            }
            Rect r = positionHelper.getItemRect(i);

            // rect relative to view
            int left = getPaddingLeft() + r.left;
            int top = getPaddingTop() + r.top;
            // The vertical offset is applied only on the from-the-top path, and relayout has just
            // reset it to 0 there, so the cached top is unshifted.
            if (startPos == 0) {
                top += verticalOffset;
            }
            int right = left + r.width();
            int bottom = top + r.height();

            Rect rect = new Rect(left, top, right, bottom);

            layoutDecoratedWithMargins(v, left, top, right, bottom);

            // The cached Rect object is reused when present, so the entry is updated in place.
            Rect rectOld = itemRects.get(i);
            if (rectOld == null) {
                rectOld = new Rect();
            }
            rectOld.set(rect);
            itemRects.put(i, rectOld);
            // Views fetched past the initial fill were never attached, so they go straight back to
            // the recycler.
            if (startPos != 0) {
                recycler.recycleView(v);
            }
        }
    }
    private int getItemWidth(int pos) {
        return positionHelper.getItemWidth(pos);
    }
    private int getItemHeight(int pos) {
        return positionHelper.getItemHeight(pos);
    }
    /**
     * Skips layout when there are no items (after scrapping), during an empty pre-layout, before
     * the helper has computed positions, or when nothing changed since the last run. Otherwise it
     * scraps all children. It then either lays out everything from the top, or caches rects for
     * newly added positions and re-adds only the visible ones.
     */
    private void relayout(RecyclerView.Recycler recycler, RecyclerView.State state) {
        int itemViewCount = getItemCount();
        if (itemViewCount == 0) {
            // No items: scrap everything
            detachAndScrapAttachedViews(recycler);
            return;
        }
        if (getChildCount() == 0 && state.isPreLayout()) {
            //Nothing to do during prelayout when empty
            return;
        }

        if (!positionHelper.isReady()) {
            return;
        }
        if (lastLayoutKey == verticalOffset) {
            Log.d(TAG, "layout not changed");
            return;
        }
        // contentExtent is seeded from the helper only while it is still 0; later changes arrive
        // through the position listener.
        if (contentExtent == 0) {
            contentExtent = positionHelper.getContentHeight();
        }
        detachAndScrapAttachedViews(recycler);

        // Lay out everything from the top when not scrolled or when forced
        if ((horizontalOffset <= 0 && verticalOffset <= 0) || forceRelayout) {
            // Forcing resets both offsets, so the list returns to the top. Setting lastLayoutKey
            // to 0 matches the reset verticalOffset, so an identical layout request right after
            // this is skipped.
            horizontalOffset = 0;
            verticalOffset = 0;
            fillFrom(recycler, 0);
            lastLayoutKey = 0;
            forceRelayout = false;
            return;
        }

        // part of item has been laid out
        int rectsSize = itemRects.size();
        // itemRects holds positions 0 to size-1 from earlier fills, so only the tail is new; for
        // example 20 cached rects and 28 items fills positions 20 to 27.
        if ( rectsSize < itemViewCount){
            fillFrom(recycler, rectsSize);
        }
        //Fill in items that intersect the current viewport.
        fillIntersecting(recycler, state);

        // Remember the offset so a repeated onLayoutChildren at this scroll position returns
        // early.
        lastLayoutKey = verticalOffset;
    }

    /**
     * Attaches and lays out every cached position whose rectangle meets the viewport, widened on
     * both sides by getLeadingOffset when horizontal or getTrailingOffset when vertical. Cached
     * coordinates become screen coordinates by subtracting the scroll offset. Callers must detach
     * all children first, because views are added without checking what is already attached.
     */
    private void fillIntersecting(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) {
            //Nothing to lay out during pre-layout.
            return;
        }

        // Example, vertical with a 1000 px viewport and verticalOffset 500: the band spans 140 to
        // 1860 in content coordinates, so items just off screen are attached too.
        Rect currentViewport = orientation == RecyclerView.HORIZONTAL ?
            new Rect(horizontalOffset-getLeadingOffset(), 0, horizontalOffset +
                getViewportWidth()+getLeadingOffset(), getViewportHeight()) :
            new Rect(0, verticalOffset-getTrailingOffset(), getViewportWidth(),
                verticalOffset + getViewportHeight()+getTrailingOffset());

        int itemCount = getItemCount();
        int rectCount = itemRects.size();

        int addCount = 0;
        // Positions without a cached rect (at or beyond itemRects.size()) are skipped until
        // fillFrom records them.
        for (int i = 0; i < itemCount && i < rectCount; i++) {
            Rect itemRect = itemRects.get(i);
            if (Rect.intersects(currentViewport, itemRect)) {
                View v = recycler.getViewForPosition(i);
                final int itemWidth = getItemWidth(i);
                final int itemHeight = getItemHeight(i);
                measureChild(v, itemWidth, itemHeight);
                addView(v);
                ++addCount;
                itemRect = itemRects.get(i);

                int left, top, right, bottom;
                if(orientation == RecyclerView.HORIZONTAL) {
                    left = itemRect.left - horizontalOffset;
                    top = itemRect.top;
                    right = itemRect.right - horizontalOffset;
                    bottom = itemRect.bottom;
                } else {
                    left = itemRect.left;
                    top = itemRect.top - verticalOffset;
                    right = itemRect.right;
                    bottom = itemRect.bottom - verticalOffset;
                }

                layoutDecorated(v, left, top, right, bottom);
            }
        }
        Log.d(TAG, "add count:" + addCount + " item count:" + itemCount + " rect size:" + rectCount);
    }

    /**
     * Inner height without padding. Before the view has a size (0 or less), the minimum height is
     * used so the scroll limits still get a value.
     */
    private int getViewportHeight() {
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        int height = getHeight();

        int viewportHeight = height - paddingTop - paddingBottom;
        if(viewportHeight <= 0) {
            viewportHeight = getMinimumHeight();
        }
        return viewportHeight;
    }
    private int getViewportWidth() {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int displayWidth = getWidth();

        int displayLen = displayWidth - paddingLeft - paddingRight;
        if(displayLen <= 0) {
            displayLen = getMinimumWidth();
        }
        return displayLen;
    }
    /**
     * Adapter position of the first attached child, or 0 when none is attached; the fill methods
     * add children in ascending position order.
     */
    private int getStartEdge(){
        if(getChildCount() == 0){
            return 0;
        }
        View startView = getChildAt(0);
        return getPosition(startView);
    }
    /**
     * Returns -1 when nothing is attached or the target comes before the first attached position,
     * otherwise 1.
     */
    private int getScrollDirection(int position){
        if(getChildCount() == 0){
            return -1;
        }
        if(position < getStartEdge()){
            return -1;
        }else{
            return 1;
        }
    }
    /**
     * Decorated edges widened by the child's margins, used by the visibility checks.
     */
    private int getTopWithMargin(View child){
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return (getDecoratedTop(child) - params.topMargin);
    }
    private int getBottomWithMargin(View child){
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
        return (getDecoratedBottom(child) + params.bottomMargin);
    }

    private int contentExtent;

    /**
     * Extra pixels added to each side of the viewport when scrolling horizontally; subclasses can
     * override it. getTrailingOffset plays the same role vertically.
     */
    protected int getLeadingOffset() {
        return 180;
    }
    protected int getTrailingOffset() {
        return 360;
    }

    /**
     * Clamps dx so horizontalOffset stays between 0 and contentExtent minus the viewport width. It
     * then re-lays out the visible items at the new offset and returns the distance actually
     * consumed, which RecyclerView uses to detect an edge. Example: offset 30 and dx -50 gives dx
     * -30 and offset 0.
     */
    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dx == 0 || getChildCount() == 0) {
            return 0;
        }

        final int maxOffset = contentExtent - getViewportWidth();
        if (horizontalOffset + dx < 0) {
            if(Math.abs(dx) > horizontalOffset) {
                dx = -horizontalOffset;
            } else {
                dx -= horizontalOffset;
            }
        } else if (horizontalOffset + dx > maxOffset) {
            dx = maxOffset - horizontalOffset;
        }
        horizontalOffset += dx;
        offsetChildrenHorizontal(dx);

        // The final child positions come from fillIntersecting, which lays each view at its cached
        // rect minus the new offset.
        detachAndScrapAttachedViews(recycler);
        fillIntersecting(recycler, state);

        return dx;
    }
    /**
     * Wrap-content defaults; the real size is set by the exact specs in measureChild.
     */
    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT);
    }
    /**
     * Gives widthUsed and heightUsed a meaning different from the base class: here they are the
     * item's full rectangle size. Example: width 280 with margins of 10 and 10 measures the child
     * at exactly 260, and sizes smaller than the margins become 0.
     */
    @Override
    public void measureChild(View child, int widthUsed, int heightUsed) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) child.getLayoutParams();

        // The given sizes are the item's full size; margins are taken off
        int widthSpec = Math.max(0, widthUsed - lp.leftMargin - lp.rightMargin);
        int heightSpec = Math.max(0, heightUsed - lp.topMargin - lp.bottomMargin);
        child.measure(View.MeasureSpec.makeMeasureSpec(widthSpec, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(heightSpec, View.MeasureSpec.EXACTLY));
    }

    /**
     * While true, onLayoutChildren does nothing, and the current children and cached rects stay as
     * they are.
     */
    private boolean layoutSuspended = false;
    public void setLayoutSuspended(boolean suspend) {
        layoutSuspended = suspend;
    }

    private boolean centerEnabled;
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate, boolean focusedChildVisible) {
        // Centering applies only when it is enabled and the content is at least one and a half
        // view heights tall (above 1620 for a 1080 px view). Otherwise the default
        // scroll-into-view behaviour runs.
        if(!centerEnabled || (contentExtent < (getHeight() * 1.5F))) {
            return super.requestChildRectangleOnScreen(parent, child, rect, immediate, focusedChildVisible);
        }
        int[] offset = calculateCenterOffset(child, rect);
        int dx = offset[0];
        int dy = offset[1];
        // Scrolls only when focusedChildVisible is false and a non-zero offset is needed;
        // returning true tells RecyclerView the request was handled.
        if (!focusedChildVisible && (dx != 0 || dy != 0)) {
            if (immediate) {
                parent.scrollBy(dx, dy);
            } else {
                parent.smoothScrollBy(dx, dy, new DecelerateInterpolator());
            }
            return true;
        }
        return false;
    }

    /**
     * Adapter position of the first attached child, in child order, that overlaps the vertical
     * band, or -1 when none does.
     */
    int findFirstVisiblePosition() {
        View child = findVisibleChild(0, getChildCount(), false, true);
        return child == null ? -1 : getPosition(child);
    }

    /**
     * Vertical counterpart of scrollHorizontallyBy, refused in horizontal orientation. The maximum
     * offset is floored at 0, so content shorter than the viewport cannot scroll. Example:
     * contentExtent 3000, viewport 1000, offset 1900 and dy 300 clamps dy to 100, ending at 2000.
     */
    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (dy == 0 || getChildCount() == 0 || orientation == RecyclerView.HORIZONTAL) {
            return 0;
        }

        final int maxOffset = Math.max(0, contentExtent - getViewportHeight());
        if (verticalOffset + dy < 0) {
            if(Math.abs(dy) > verticalOffset) {
                dy = -verticalOffset;
            } else {
                dy -= verticalOffset;
            }
        } else if (verticalOffset + dy > maxOffset) {
            dy = maxOffset - verticalOffset;
        }
        verticalOffset += dy;
        offsetChildrenVertical(-dy);

        detachAndScrapAttachedViews(recycler);
        fillIntersecting(recycler, state);

        return dy;
    }

    public void setCenterEnabled(boolean centerEnable) {
        centerEnabled = centerEnable;
    }

    /**
     * Same search, walking from the last child backwards.
     */
    int findLastVisiblePosition() {
        View child = findVisibleChild(getChildCount() - 1, -1, false, true);
        return child == null ? -1 : getPosition(child);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if(layoutSuspended) {
            return;
        }
        if (this.recycler == null) {
            this.recycler = recycler;
        }
        relayout(recycler, state);
    }

    /**
     * Clearing lastLayoutKey lets the next onLayoutChildren pass its change check. The flag then
     * sends it down the from-the-top path, which resets the scroll offsets and re-caches every
     * rect.
     */
    public void setForceRelayout(boolean forceRelayout) {
        this.forceRelayout = forceRelayout;
        lastLayoutKey = -1;
    }

    /**
     * calculateCenterOffset treats vertical offsets smaller than this many pixels as zero.
     */
    private int centerTolerance = 100;
    /**
     * Returns {dx, dy}, the amounts that would move the child's left and top edges to where a
     * child of its size sits centred in the RecyclerView; only a negative rect.top is taken into
     * account. Example: width 1920, child width 400 and child left 1000 give |960 - 200| = 760 and
     * dx 240.
     */
    public int[] calculateCenterOffset(View child, Rect rect) {
        int[] offset = new int[2];

        int rectTop = rect.top < 0 ? rect.top : 0;
        int parentHeight = getHeight();
        int parentWidth = getWidth();

        int childLeftPosition = child.getLeft() + rect.left - child.getScrollX();
        int childTopPosition = child.getTop() + rectTop - child.getScrollY();
        int childWidth = child.getWidth();
        int childHeight = child.getHeight();

        int dx = childLeftPosition - Math.abs(parentWidth / 2 - childWidth / 2);
        int dy = childTopPosition - Math.abs(parentHeight / 2 - childHeight / 2);

        // dy is dropped when it is under the tolerance. The second test holds whenever the centred
        // top, |parentHeight/2 - childHeight/2|, is above 0. Example: height 1080, child height
        // 300 and top 450 give dy 60, which becomes 0.
        if (centerTolerance > Math.abs(dy) && childTopPosition > dy) {
            dy = 0;
        }

        offset[0] = dx;
        offset[1] = dy;

        return offset;
    }

    /**
     * Unit vector along the orientation axis pointing toward the target: backwards when it
     * precedes the first attached position, forwards otherwise; smooth scrollers use it.
     */
    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int direction = getScrollDirection(targetPosition);
        PointF outVector = new PointF();
        if (direction == 0) {
            return null;
        }
        if(orientation == RecyclerView.HORIZONTAL) {
            outVector.x = direction;
            outVector.y = 0;
        } else {
            outVector.x = 0;
            outVector.y = direction;
        }
        return outVector;
    }
    /**
     * Estimates the scroll distance from the first attached child, assuming every item has its
     * height: (pos + 1) * height - decorated bottom. Example: position 3, height 200 and bottom
     * 150 give 650. Reports 0 when nothing is attached or when position 0 sits exactly at the top
     * padding.
     */
    public int getScrollOffset(RecyclerView recyclerView) {
        int pos = getStartEdge();
        View child = findViewByPosition(pos);
        if(child == null){
            return 0;
        }
        int firstItemTop = child.getTop();
        int scrollOffset;
        if(pos == 0 && firstItemTop == recyclerView.getPaddingTop()){
            scrollOffset = 0;
        }else{
            int firstItemHeight = child.getHeight();
            int firstItemBottom = getDecoratedBottom(child);
            scrollOffset = (pos+1) * firstItemHeight - firstItemBottom;
        }
        return scrollOffset;
    }

    /**
     * Scrolling is allowed only along the configured orientation.
     */
    @Override
    public boolean canScrollHorizontally() {
        return orientation == RecyclerView.HORIZONTAL;
    }
    @Override
    public boolean canScrollVertically() {
        return orientation == RecyclerView.VERTICAL;
    }
}
