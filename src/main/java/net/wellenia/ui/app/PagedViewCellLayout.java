/*
 * Lays out children on a fixed grid of equal cells with gaps between them, placing each child by
 * the cell coordinates and spans in its LayoutParams. onMeasure first derives a cell width from
 * the available width. It then takes the cell height either from an exact height or from the
 * tallest child per row it spans, and measures every child to exactly its span. onLayout places
 * each child at its cell's corner, using the cell sizes from that measure pass. setCellCount and
 * setGap change the grid and request a new layout.
 */
package net.wellenia.ui.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Grid of countX x countY equal cells with gaps between them; each child takes the cells its
 * LayoutParams name (cellX, cellY, spans).
 */
public class PagedViewCellLayout extends ViewGroup {

    /**
     * Kept at 1 or more by setCellCount, which keeps the divisions in onMeasure from dividing by
     * zero.
     */
    private int cellCountX = 1;
    private int cellCountY = 1;
    private int widthGap;
    private int heightGap;
    /**
     * Set by onMeasure and reused by onLayout, so they hold valid values only after a measure
     * pass.
     */
    private int cellWidth;
    private int cellHeight;

    public PagedViewCellLayout(Context context) {
        this(context, null);
    }

    public PagedViewCellLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewCellLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Children are not clipped to this view's bounds, so a child may draw past its cell.
        setClipChildren(false);
    }

    public void setCellCount(int xCount, int yCount) {
        cellCountX = Math.max(1, xCount);
        cellCountY = Math.max(1, yCount);
        requestLayout();
    }

    public void setGap(int widthGap, int heightGap) {
        this.widthGap = widthGap;
        this.heightGap = heightGap;
        requestLayout();
    }

    public int getCellCountX() {
        return cellCountX;
    }

    public int getCellCountY() {
        return cellCountY;
    }

    /**
     * Adds child at index (-1: last) with id childId, in the cells lp names; false when those
     * cells lie outside the grid.
     */
    public boolean addViewToCellLayout(View child, int index, int childId, LayoutParams lp) {
        // Example: with 4 columns, cellX 3 and cellHSpan 2 give 3 + 2 = 5 > 4, so the child is
        // rejected and not added.
        if (lp.cellX < 0 || lp.cellY < 0 || lp.cellX + lp.cellHSpan > cellCountX || lp.cellY + lp.cellVSpan > cellCountY) {
            return false;
        }
        // An id of 0 leaves the child's existing id untouched.
        if (childId != 0) {
            child.setId(childId);
        }
        addView(child, index, lp);
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Example: width 400, padding 10 on each side, 4 columns and widthGap 8 give 400 - 20 - 24
        // = 356, so cellWidth is 89; any remainder of the division is left unused.
        int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight() - (cellCountX - 1) * widthGap);
        cellWidth = innerWidth / cellCountX;
        boolean fixedHeight = heightMode == MeasureSpec.EXACTLY;
        // With an exact height the rows share it equally, just as the columns share the width.
        if (fixedHeight) {
            int innerHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom() - (cellCountY - 1) * heightGap);
            cellHeight = innerHeight / cellCountY;
        } else {
            // Otherwise each child is measured at its span width with unbounded height, and a cell
            // must be tall enough for the child's height divided by its row span; a 150 px child
            // spanning 2 rows needs cells of at least 75.
            cellHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int w = lp.cellHSpan * cellWidth + (lp.cellHSpan - 1) * widthGap;
                child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                cellHeight = Math.max(cellHeight, child.getMeasuredHeight() / Math.max(1, lp.cellVSpan));
            }
        }
        // Second pass: every child gets exactly the size of its span, gaps inside the span
        // included; with cellWidth 89, gap 8 and a span of 2 that is 2 * 89 + 8 = 186.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int w = lp.cellHSpan * cellWidth + (lp.cellHSpan - 1) * widthGap;
            int h = lp.cellVSpan * cellHeight + (lp.cellVSpan - 1) * heightGap;
            child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
        // Without an exact height the grid's natural height is used; under AT_MOST it is cut to
        // the limit, which can leave the lower rows partly outside.
        int measuredHeight = fixedHeight ? height
                : getPaddingTop() + getPaddingBottom() + cellCountY * cellHeight + (cellCountY - 1) * heightGap;
        if (heightMode == MeasureSpec.AT_MOST) {
            measuredHeight = Math.min(measuredHeight, height);
        }
        // The width comes from the spec whatever its mode.
        setMeasuredDimension(Math.max(width, getSuggestedMinimumWidth()), measuredHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            // Example: paddingLeft 10, cellWidth 89 and gap 8 put cellX 2 at 10 + 2 * 97 = 204.
            int left = getPaddingLeft() + lp.cellX * (cellWidth + widthGap);
            int top = getPaddingTop() + lp.cellY * (cellHeight + heightGap);
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Children must carry this class's LayoutParams, because measure and layout cast to it.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Any params this layout creates itself put the child in the single top-left cell.
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(0, 0, 1, 1);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(0, 0, 1, 1);
    }

    /** The cells a child takes: first column and row, and how many of each. */
    public static class LayoutParams extends ViewGroup.MarginLayoutParams {
        /**
         * Cell coordinates, counted from 0 at the top-left.
         */
        public int cellX;
        public int cellY;
        public int cellHSpan;
        public int cellVSpan;

        public LayoutParams(int cellX, int cellY, int cellHSpan, int cellVSpan) {
            super(MATCH_PARENT, MATCH_PARENT);
            this.cellX = cellX;
            this.cellY = cellY;
            // Spans below 1 are raised to 1, so a child always covers at least one cell.
            this.cellHSpan = Math.max(1, cellHSpan);
            this.cellVSpan = Math.max(1, cellVSpan);
        }
    }
}
