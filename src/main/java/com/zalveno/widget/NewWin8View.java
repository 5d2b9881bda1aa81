/*
 * Lays out children on a grid of cells inside a RelativeLayout, each child covering rowSpan by
 * colSpan cells. In grid, 0 marks a free cell, -1 a blocked one, and any other value is the id of
 * the child covering that cell. placeView fills the rectangle at the cursor curRow/curCol and
 * anchors the child below and to the right of the ids in the neighbouring cells. It then moves the
 * cursor to the next free cell, scanning by rows or by columns according to rowColOption.
 * loadFromJson drives this from a template: it reads size and gaps, rebuilds the grid through
 * setLayoutOption, filters the cells and places one provider-made child per cell.
 */
package com.zalveno.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

import com.zalveno.utils.LayoutUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 网格布局：将区域划分为 M*N 个网格，按 {@link RowColOption} 指定的顺序依次摆放子控件。
 */
@SuppressWarnings("unused")
public class NewWin8View extends RelativeLayout{

    /**
     * Where a placed child sits; placeView adds one record for each successful placement.
     * snapShots holds earlier left/top positions that animateIn reads.
     */
    public static class ViewPosInfo{
        View view = null;
        int row = 0;
        int col = 0;
        int rowSpan = 1;
        int colSpan = 1;
        int delay = 0;
        List<SnapShot> snapShots = new ArrayList<SnapShot>();

        static class SnapShot{
            int left;
            int top;
        }

        ViewPosInfo(View view, int row, int col, int rowSpan, int colSpan){
            this.view = view;
            this.row = row;
            this.col = col;
            this.rowSpan = rowSpan;
            this.colSpan = colSpan;
        }

        @SuppressLint("NewApi")
        void animateIn(long delay){
            ViewPropertyAnimator animator;

            // With no earlier position, the child grows from half size and fades in; otherwise it
            // slides from its last recorded position. Example: a snapshot left of 100 and a
            // current left of 300 give translationX -200, animated back to 0.
            if(snapShots.isEmpty()){
                view.setScaleX(0.5f);
                view.setScaleY(0.5f);
                view.setAlpha(0);
                animator = view.animate().alpha(1).scaleX(1).scaleY(1);
            }else {
                SnapShot snapShot = snapShots.get(snapShots.size() - 1);
                float offsetX = snapShot.left - view.getLeft();
                float offsetY = snapShot.top - view.getTop();
                view.setTranslationX(offsetX);
                view.setTranslationY(offsetY);
                animator = view.animate().translationX(0).translationY(0);
            }
            // Each animation takes 500 ms, starting after the given delay.
            animator.setDuration(500).setStartDelay(delay).start();
        }
    }

    /**
     * 排列方式
     */
    public enum RowColOption {
        FIXED_ROW("fixedrow"), //固定行
        FIXED_COL("fixedcol"), //固定列
        FIXED_BOTH("fixedboth") //行列都固定
        ;

        private String value;

        private RowColOption(String value){
            this.value = value;
        }

        /**
         * Matching ignores case; a null or unknown string gives FIXED_BOTH.
         */
        public static RowColOption fromString(String value){
            for(RowColOption option : RowColOption.values()){
                if(option.value.equalsIgnoreCase(value)){
                    return option;
                }
            }
            return FIXED_BOTH;
        }

        public String toString(){return value;}
    }

    private int rowCount = 0;
    private int colCount = 0;

    private int curRow = 0;
    private int curCol = 0;

    private int fixedCols = 0;       /*固定列 */
    private int fixedRows = 0;       /*固定行*/
    /**
     * Cell of the most recently placed child; loadFromJson reads it to build position names.
     */
    private int lastRow;
    private int lastCol;
    /**
     * Per row, the number of extra cells taken so far by children wider than one column;
     * loadFromJson subtracts it to number children within a row.
     */
    private Map<Integer, Integer> spanRemaining = new HashMap<>();

    private int[][] grid;

    private int viewIdCounter = 0;
    /**
     * Static, so all instances share it; setLayoutOption increments it and getViewId folds it into
     * generated ids.
     */
    private static int layoutGeneration = 1;
    private RowColOption rowColOption = RowColOption.FIXED_BOTH;

    private int hGap;
    private int vGap;

    private String positionMenuName;

    /**
     * Static, so entries from every instance go into one map, keyed by position menu name plus
     * cell id.
     */
    private static Map<String, String> positionNameMap = new HashMap<>();

    private List<ViewPosInfo> viewPosInfos = new ArrayList<>();

    public NewWin8View(Context context) {
        super(context);
        initGrid();
    }

    public NewWin8View(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGrid();
    }

    public NewWin8View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initGrid();
    }

    private void initGrid() {
        setClipToPadding(false);
        // 默认为 20 行 100 列，因此，最多可以容纳 2000 个组件
        resizeGrid(20, 100);
    }

    /**
     * Resets the cursor to (0, 0) and allocates a new grid. Cells in the first fixedRows rows or
     * fixedCols columns are set to -1, so isAreaFree, which accepts only 0 here, never places a
     * child over them.
     */
    private void resizeGrid(int numRows, int numCols) {
        rowCount = numRows;
        colCount = numCols;
        curRow = 0;
        curCol = 0;

        grid = new int[numRows][numCols];
        for (int row = 0; row < numRows; row++) {
            for (int col = 0; col < numCols; col++) {
                grid[row][col] = 0;
                if (row < fixedRows) {
                    grid[row][col] = -1;
                }
                if (col < fixedCols) {
                    grid[row][col] = -1;
                }
            }
        }
    }

    /**
     * Checks the rowSpan by colSpan rectangle whose top-left corner is the cursor, and counts any
     * cell past the grid edge as taken. Example: with rowCount 4, curRow 3 and rowSpan 2, row 4
     * fails the bound check, so the result is false.
     */
    private boolean isAreaFree(int rowSpan, int colSpan, int defaultValue) {
        for (int row = curRow; row < curRow + rowSpan; row++) {
            if (row >= rowCount) {
                return false;
            }
            for (int col = curCol; col < curCol + colSpan; col++) {
                if (col >= colCount) {
                    return false;
                }
                if (grid[row][col] != defaultValue) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 在当前位置摆放子控件
     *
     * @param v
     *            子控件
     * @param rowSpan
     *            纵向的栅格大小
     * @param colSpan
     *            横向的栅格大小
     * @return 是否摆放成功
     */
    private boolean placeView(View v, int rowSpan, int colSpan) {

        // 条件是slot中，rowSpan*colSpan的区域中全部为空
        if (!isAreaFree(rowSpan, colSpan, 0)) {
            // Returns before the child is added or any state changes.
            return false;
        }
        // 如果当前控件没有ID，则设置一个唯一标识
        if (View.NO_ID == v.getId()) {
            v.setId(getViewId());
        }

        LayoutParams lp;
        if (v.getLayoutParams() != null) {
            lp = new LayoutParams(v.getLayoutParams());
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }

        // 设置基本的布局参数
        lp.addRule(RelativeLayout.BELOW, NO_ID);
        lp.addRule(RelativeLayout.RIGHT_OF, NO_ID);
        // Anchors come from the grid: the child goes below whichever child covers the cell above
        // the cursor, and right of whichever covers the cell to its left, with vGap and hGap as
        // margins. Example: at (1, 2) it sits below the child at (0, 2) and right of the child at
        // (1, 1).
        if (curRow > 0) {
            lp.addRule(RelativeLayout.BELOW, getGridValue(curRow - 1, curCol));
            lp.topMargin = vGap;
        }
        if (curCol > 0) {
            lp.addRule(RelativeLayout.RIGHT_OF, getGridValue(curRow, curCol - 1));
            lp.leftMargin = hGap;
        }

        // A child without a parent is added here; one that already has a parent only gets the new
        // params.
        if (v.getParent() == null) {
            addView(v, lp);
        } else {
            v.setLayoutParams(lp);
        }

        lastRow = curRow;
        lastCol = curCol;
        viewPosInfos.add(new ViewPosInfo(v, curRow, curCol, rowSpan, colSpan));

        // 刷新当前栅格信息
        for (int hIdx = curRow; hIdx < (curRow + rowSpan); hIdx++) { // row loop
            for (int vIdx = curCol; vIdx < (curCol + colSpan); vIdx++) {

                // 替换为当前控件的ID，同时将占位情况设置好
                grid[hIdx][vIdx] = v.getId();
            }
        }

        boolean foundSlot = false;
        // FIXED_BOTH and FIXED_COL scan row by row: first the rest of the placed child's row, to
        // the right of it, then later rows from column 0. FIXED_ROW scans column by column,
        // starting just below the child. Example with 4 columns: a child at (0, 0) with colSpan 2
        // starts the scan at (0, 2).
        if (rowColOption == RowColOption.FIXED_BOTH || rowColOption == RowColOption.FIXED_COL) {
            // 按行优先（从左到右，从上到下）寻找空闲区域
            int startRow = curRow;
            int startCol = curCol + colSpan;
            for (int row = startRow; row < rowCount; row++) {
                if (row > startRow) {
                    startCol = 0;
                }
                for (int col = startCol; col < colCount; col++) {
                    if (grid[row][col] == 0) {
                        // found slot
                        curRow = row;
                        curCol = col;
                        foundSlot = true;
                        break;
                    }
                }
                if (foundSlot) {
                    break;
                }
            }
        } else {
            // 按列优先（从上到下，从左到右）寻找空闲区域
            int startCol = curCol;
            int startRow = curRow + rowSpan;
            for (int col = startCol; col < colCount; col++) {
                if (col > startCol) {
                    startRow = 0;
                }
                for (int row = startRow; row < rowCount; row++) {
                    if (grid[row][col] == 0) {
                        // found slot
                        curRow = row;
                        curCol = col;
                        foundSlot = true;
                        break;
                    }
                }
                if (foundSlot) {
                    break;
                }
            }
        }
        // With no free cell left, the cursor moves outside the grid, so every later isAreaFree
        // call fails and further placements return false.
        if (foundSlot == false) {
            // no slot found
            curRow = rowCount + 1;
            curCol = colCount + 1;
        }

        // 目前控件情况刷新通知
        onGridChanged();
        return true;
    }

    /**
     * 返回占位信息
     * @param row 行号
     * @param col 列号
     * @return -1 表示已经占位， 0表示尚未占位，其他值为所占位控件的 id
     */
    private int getGridValue(int row, int col) {
        // Cells outside the grid read as 0, the free value.
        if (-1 < row && row < rowCount) {
            if (-1 < col && col < colCount) {
                return grid[row][col];
            }
        }
        return 0;
    }

    /**
     * Builds 100000 + layoutGeneration * 1000 + a per-instance counter. Example: generation 3 and
     * counter 7 give 103007.
     */
    private int getViewId() {
        int ID = 100000;
        int gen = layoutGeneration;
        long genint = gen * 1000;
        ID += genint;
        ID += viewIdCounter++;
        return ID;
    }

    /**
     * 回调，标识栅格图发生变更
     */
    public void onGridChanged() {
        // default do nothing
    }

    /**
     * loadFromJson calls this once per kept cell, passing the cell's index in the filtered list,
     * its spans and its JSON; returning null skips the cell.
     */
    public interface Win8ChildViewProvider {
        public View createChildView(int index, int rowSpan, int colSpan, JSONObject item);
    }

    /**
     * 加载一个模板
     *
     * @param jsonObj
     *            模板对象
     * @param viewProvider
     *            控件提供者
     */
    @SuppressWarnings("deprecation")
    public void loadFromJson(JSONObject jsonObj, Win8ChildViewProvider viewProvider) {
        // A null template or provider leaves the view untouched.
        if (jsonObj == null)
            return;
        if (viewProvider == null) {
            return;
        }
        int rows = jsonObj.optInt("rows");
        int cols = jsonObj.optInt("cols");
        // Missing or zero sizes default to 5 rows and 4 columns.
        rows = rows == 0 ? 5 : rows;
        cols = cols == 0 ? 4 : cols;
        int version = jsonObj.optInt("version", 1);
        // Gaps are read only from version 2 or later templates, scaled through LayoutUtils; older
        // templates keep the current gaps.
        if (version >= 2) {
            setHGap(LayoutUtils.getAdapterHeight(getContext(), jsonObj.optInt("hgap")));
            setVGap(LayoutUtils.getAdapterWidth(getContext(), jsonObj.optInt("vgap")));
        }
        JSONArray childViewsData = jsonObj.optJSONArray("cells");
        // Clears the children and the per-row span counts before the grid is rebuilt.
        removeAllViews();
        spanRemaining.clear();
        String option = jsonObj.optString("tempOption");
        if(TextUtils.isEmpty(option))
            option = RowColOption.FIXED_BOTH.toString();
        this.setLayoutOption(RowColOption.fromString(option), rows, cols);
        View lastView = null;
        boolean needLink = false;
        Set<String> childIdSet = new HashSet<>();
        JSONArray views = new JSONArray();
        // A cell with an empty id is always kept. A cell with an id is kept only on its first
        // appearance, and only when its style is not placeholder. The id is recorded before the
        // style check, so a placeholder still blocks later cells that share its id.
        for(int i = 0; childViewsData != null && i < childViewsData.length(); i++){
            JSONObject childViewData = childViewsData.optJSONObject(i);
            String id = childViewData.optString("id");
            if(TextUtils.isEmpty(id) || (childIdSet.add(id) && !"placeholder".equals(childViewData.optString("style")))){
                views.put(childViewData);
            }
        }
        for (int i = 0; i < views.length(); i++) {
            JSONObject childViewData = views.optJSONObject(i);
            if (childViewData == null) {
                continue;
            }
            int rowSpan = childViewData.optInt("rowspan");
            int colSpan = childViewData.optInt("colspan");
            String id = childViewData.optString("id");
            View childView = viewProvider.createChildView(i, rowSpan, colSpan, childViewData);
            if (childView != null) {
                if (View.NO_ID == childView.getId()) {
                    childView.setId(getViewId());
                }
                // addView returns nothing, so a change in the size of viewPosInfos is how success
                // is detected; children that were not placed are skipped.
                int placedBefore = viewPosInfos.size();
                addView(childView, rowSpan, colSpan);
                if (viewPosInfos.size() == placedBefore) {
                    continue;
                }
                // A child spanning 4 columns gets its down-focus target set to the next child
                // actually placed.
                if (needLink) {
                    lastView.setNextFocusDownId(childView.getId());
                    needLink = false;
                    lastView = null;
                }
                if (colSpan == 4) {
                    needLink = true;
                    lastView = childView;
                }
                // Runs only when positionMenuName is set. The value stored is the 1-based row, an
                // underscore, and the 1-based column minus the extra cells taken by wider children
                // earlier in that row. Example: in row 0, a child at column 0 with colSpan 2 gets
                // 1_1 and raises the row's count to 1; the next child, at column 2, also gets
                // column 2 - 1 + 1, so 1_2.
                if(!TextUtils.isEmpty(positionMenuName)){
                    int positionDx;
                    if (spanRemaining.containsKey(lastRow)){
                        positionDx = spanRemaining.get(lastRow);
                    }else{
                        positionDx = 0;
                    }
                    if(colSpan>1){//占位置的view
                        if (spanRemaining.containsKey(lastRow)){
                            positionDx = spanRemaining.get(lastRow);
                        }else{
                            positionDx = 0;
                        }
                        spanRemaining.put(lastRow,positionDx+(colSpan-1));
                    }
                    String key = positionMenuName+id;
                    String positionInfo = (lastRow+1) + "_" + (lastCol-positionDx+1);
                    positionNameMap.put(key, positionInfo);
                }
            }
        }
    }

    /**
     * 设置排列方式
     *
     * @param option 排列方式参考 {@link RowColOption}
     * @param params 参数，用于确定固定行列数
     * @return 是否设置成功
     */
    public boolean setLayoutOption(RowColOption option, int... params) {
        // Dimensions not set by the option default to 100. FIXED_ROW takes rows from params[0],
        // FIXED_COL takes columns from params[1], and FIXED_BOTH takes both. With too few params
        // it returns false before the grid is rebuilt.
        rowColOption = option;
        rowCount = 100;
        colCount = 100;
        switch (option) {
            case FIXED_ROW:
                if (params.length < 1)
                    return false;
                rowCount = params[0];
                break;
            case FIXED_COL:
                if (params.length < 2)
                    return false;
                // FIXED_COL reads params[1], so it needs both values.
                colCount = params[1];
                break;
            case FIXED_BOTH:
                if (params.length < 2)
                    return false;
                rowCount = params[0];
                colCount = params[1];
                break;
        }

        // Only on success is the grid rebuilt and the id generation advanced.
        resizeGrid(rowCount, colCount);
        ++NewWin8View.layoutGeneration;
        return true;
    }

    /**
     * Uses the width/height addView signature to carry spans instead; a span larger than the grid
     * is ignored and the child is not added.
     */
    @Override
    public void addView(View child, int rowSpan, int colSpan) {
        if (rowSpan > rowCount) {
            return;
        }
        if (colSpan > colCount) {
            return;
        }
        placeView(child, rowSpan, colSpan);
    }

    /**
     * Returns the horizontal gap only.
     */
    public int getGap() {
        return getHGap();
    }

    public int getHGap() {
        return hGap;
    }
    public String getPositionMenuName(){
        return positionMenuName;
    }

    public int getVGap() {
        return vGap;
    }

    /**
     * Sets the same value for both directions.
     */
    public void setGap(int gap) {
        setHGap(gap);
        setVGap(gap);
    }

    public void setHGap(int hGap) {
        this.hGap = hGap;
    }

    public void setPositionMenuName(String positionMenuName){
        this.positionMenuName = positionMenuName;
    }

    public void setVGap(int vGap) {
        this.vGap = vGap;
    }

    /** Starts the items' entry animations, one after another, just before the next draw. */
    static class AnimateInOnPreDraw implements ViewTreeObserver.OnPreDrawListener {
        /**
         * Expected to hold ViewPosInfo entries, each cast as it is read.
         */
        List items;
        NewWin8View owner;

        @Override public boolean onPreDraw() {
            // Removes itself first so the animations start only once.
            owner.getViewTreeObserver().removeOnPreDrawListener(this);

            for (int i = 0; i < items.size(); i++) {
                NewWin8View.ViewPosInfo viewPosInfo = (NewWin8View.ViewPosInfo) items.get(i);
                // Staggers the starts by 10 ms per item.
                viewPosInfo.animateIn(i * 10L);
            }

            // Returning false cancels this draw pass.
            return false;
        }
    }
}
