/*
 * Computes one rectangle per item, in adapter order, for a list of content blocks stacked from top
 * to bottom. computeLayout clears the rectangles and runs layoutBlock on each block; every kind of
 * block appends its rectangles at the running contentHeight and then moves contentHeight below
 * them. Cell blocks place items on a rows-by-columns occupancy grid, driven by a JSON layout
 * config and a moving cursor, and rewrite the block's content list to match the placed cells. Grid
 * blocks can be extended later without a full recompute and report the new height through the
 * position listener, while a layout manager reads the rects by position through getItemRect.
 */
package com.zalveno.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.utils.LayoutUtils;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class Win8PositionHelper {
    /**
     * Rectangle for each adapter position in content coordinates, with the origin at the content's
     * top left, appended in block order.
     */
    private LinkedList<Rect> itemRects = new LinkedList<>();
    /**
     * Running bottom of everything laid out so far; each new block starts here.
     */
    private int contentHeight = 0;
    /**
     * Top of the grid block that layoutGridSection is extending, kept across incremental calls.
     */
    private int sectionStartY = 0;
    private OnPositionChangeListener positionListener;
    private int rowCount;
    private int columnCount;
    /**
     * Grid cell where the next cells-block item goes; it is moved outside the grid when no free
     * cell remains.
     */
    private int cursorRow = 0;
    private int cursorColumn = 0;
    /**
     * One flag per cell, 0 for free and 1 for taken, sized rowCount by columnCount for the current
     * cells block.
     */
    private int[][] cellOccupancy;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Set by computeLayout; the layout manager does nothing until it is true.
     */
    private boolean initialized = false;

    public Win8PositionHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        this.context = recyclerView.getContext();
    }

    interface OnPositionChangeListener {
        void onPositionChanged(int contentHeight);
    }

    /**
     * Find the item in the current list of items with matching id or content type.
     */
    private GetContentListData.Content findMatchingContent(JSONObject cell, List<GetContentListData.Content> contents) {
        // Returns the first content whose id equals the cell's non-empty id or, for a cell of type
        // "more", the first MORE content. When nothing matches, a new EMPTY content is returned,
        // so every placed cell gets exactly one content.
        String contentId = cell.optString("id");
        String cellType = cell.optString("type");
        GetContentListData.Content content = null;
        for(GetContentListData.Content item: contents) {
            if (!TextUtils.isEmpty(contentId) && contentId.equals(item.getId())) {
                content = item;
                break;
            }
            if (cellType.equals("more") &&
                    GetContentListData.Content.ContentType.MORE == item.getContentType()) {
                content = item;
                break;
            }
        }
        if(content == null) {
            content = new GetContentListData.Content();
            content.setContentType(GetContentListData.Content.ContentType.EMPTY);
        }
        return content;
    }

    /**
     * Reset grid cells cursor and flag all cells unoccupied.
     */
    private void loadGridConfig(JSONObject layout) {
        // Missing or non-positive sizes fall back to 100 rows and 4 columns, and the cursor
        // restarts at the top-left cell.
        rowCount = layout.optInt("rows");
        columnCount = layout.optInt("cols");
        cursorColumn = 0;
        cursorRow = 0;

        if (rowCount <= 0) {
            rowCount= 100;
        }
        if (columnCount <= 0) {
            columnCount = 4;
        }
        int[] dim = { rowCount, columnCount };
        cellOccupancy = (int[][]) Array.newInstance(int.class, dim);

        for (int i=0; i< rowCount; ++i) {
            for(int j=0; j<columnCount; ++j) {
                cellOccupancy[i][j] = 0;
            }
        }
    }

    /**
     * Determine whether the intersection of cells covered by the given span are all free.
     */
    private boolean hasFreeSpace(int rowSpan, int columnSpan) {
        // Checks the rowSpan by columnSpan block whose top-left cell is the cursor. A span that
        // runs past the grid edge fails: cursor column 3 with colspan 2 on 4 columns reaches
        // column 4 and returns false. A zero span covers no cells and passes.
        if (rowSpan < 0 || columnSpan < 0) {
            return false;
        }
        for (int r = cursorRow; r < cursorRow + rowSpan; ++r) {
            if (r >= rowCount) {
                return false;
            }
            for (int c = cursorColumn; c < cursorColumn + columnSpan; ++c) {
                if (c >= columnCount) {
                    return false;
                }
                if (cellOccupancy[r][c] != 0) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Advance the cell position cursor for the next cell to fill.
     */
    private boolean advanceCursor(String option, int rowSpan, int columnSpan) {
        // After a cell is placed at the cursor, moves the cursor to the next free cell. fixedboth
        // and fixedcol scan row by row, starting right of the placed cell and then from column 0
        // of later rows. Any other option scans column by column, starting below the placed cell
        // and then from row 0 of later columns. Example: 4 columns, a cell at (0,0) with colspan 2
        // and fixedboth checks (0,2) first.
        int r, c;
        boolean found = false;
        if (option.equals("fixedboth") || option.equals("fixedcol")) {
            r = cursorRow;
            c = cursorColumn + columnSpan;
            for (; r < rowCount; ++r) {
                if (r > cursorRow) {
                    c = 0;
                }
                for (; c < columnCount; ++c) {
                    if (cellOccupancy[r][c] == 0) {
                        cursorRow = r;
                        cursorColumn = c;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        } else {
            c = cursorColumn;
            r = cursorRow + rowSpan;
            for (; c < columnCount; ++c) {
                if (c > cursorColumn) {
                    r = 0;
                }
                for (; r < rowCount; ++r) {
                    if (cellOccupancy[r][c] == 0) {
                        cursorRow = r;
                        cursorColumn= c;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
        }
        if (!found) {
            // No free cell: the cursor is parked outside the grid, so hasFreeSpace fails for any
            // positive span and layoutCells stops.
            cursorRow = 1 + rowCount;
            cursorColumn = 1 + columnCount;
        }
        return found;
    }

    /**
     * Lay out cells.
     */
    private void layoutCells(MetroListData layoutData) {
        // Reads the grid from the block's layout config and filters the cells. It then places each
        // cell at the cursor in order and stops at the first cell that does not fit.
        List<GetContentListData.Content> contents = layoutData.getContentList().getContents();
        JSONObject layout = layoutData.getContentList().getLayoutConfig();
        loadGridConfig(layout);

        int hgap = 0, vgap = 0;

        int version = layout.optInt("version", 1);

        if (version >= 2) {
            // API V2 has hgap and vgap
            hgap = LayoutUtils.getAdapterHeight(context, layout.optInt("hgap"));
            vgap = LayoutUtils.getAdapterWidth(context, layout.optInt("vgap"));
        }

        JSONArray cells = layout.optJSONArray("cells");
        String option = layout.optString("option");
        // With no option, the row-by-row fill is used.
        if (TextUtils.isEmpty(option)) {
            option = "fixedboth";
        }

        Set<String> contentIds = new HashSet<>();
        JSONArray places = new JSONArray();

        // Remove cells that have duplicate item ids and placeholder cells with an id
        for (int i=0; cells != null && i<cells.length(); ++i) {
            JSONObject cell = cells.optJSONObject(i);
            String contentId = cell.optString("id");
            if (!TextUtils.isEmpty(contentId)) {
                // The id is added before the placeholder test, so a placeholder still claims its
                // id and a later cell with the same id is dropped as well; cells without an id are
                // always kept.
                if (!contentIds.add(contentId) || "placeholder".equals(cell.optString("style"))) {
                    continue;
                }
            }
            places.put(cell);
        }

        List<GetContentListData.Content> newContents = new ArrayList<GetContentListData.Content>();
        int startYPositon = contentHeight;
        // Column width is the adapted 1180 width minus the gaps, split evenly. Example: with that
        // width at 1180, hgap 20 and 4 columns, itemV is 280, a colspan 2 cell is 580 wide, and
        // column 2 starts at 600.
        int itemV = (LayoutUtils.getAdapterWidth(context, 1180) - (columnCount-1)*hgap)/columnCount;
        int blockHeight = 0;

        for (int i=0; i<places.length(); ++i) {
            JSONObject place = places.optJSONObject(i);
            int rowSpan = place.optInt("rowspan");
            int columnSpan = place.optInt("colspan");

            if (hasFreeSpace(rowSpan, columnSpan)) {
                // Cell height comes from the cell's own height value, not from rowspan; cells on
                // rows after the first get vgap above them.
                int height = place.optInt("height");
                int top = (cursorRow == 0 ? 0 : vgap);
                int width = columnSpan*itemV + (columnSpan-1)*hgap;
                int itemHeight = LayoutUtils.getAdapterHeight(context, height);

                Rect rect = new Rect();
                rect.left = cursorColumn * (itemV + hgap);
                rect.right = rect.left + width;
                rect.top = top + startYPositon;
                rect.bottom = rect.top + itemHeight;
                itemRects.add(rect);
                if (rect.bottom > blockHeight) {
                    blockHeight = rect.bottom;
                }

                // Every covered cell is marked taken before the cursor advances, so the cursor
                // skips them.
                for (int rr = cursorRow; rr < cursorRow + rowSpan; ++rr) {
                    for (int cc = cursorColumn; cc < cursorColumn + columnSpan; ++cc) {
                        cellOccupancy[rr][cc] = 1;
                    }
                }
                int startOfRow = cursorRow;
                advanceCursor(option, rowSpan, columnSpan);
                // When the cursor moves to another row, later cells start below this cell's
                // bottom, not below the tallest cell of the row.
                if (startOfRow != cursorRow) {
                    startYPositon = rect.bottom;
                }

                GetContentListData.Content content = findMatchingContent(place, contents);
                if (content != null) {
                    content.setCellConfig(place);
                    newContents.add(content);
                }
            } else {
                Log.w("Win8PositionHelper", "no room for:" + place);
                break;
            }
        }

        // The block's own content list is rewritten to the matched contents in placement order,
        // one per rectangle, which keeps adapter positions aligned with itemRects.
        contents.clear();
        contents.addAll(newContents);

        // The block ends at its lowest cell bottom plus the adapted value of 20.
        contentHeight = blockHeight;
        contentHeight += LayoutUtils.getAdapterHeight(recyclerView.getContext(), 20);
    }

    /**
     * Lay out a banner.
     */
    private void addBannerSection() {
        // Full-width rectangle with an adapted height of 180 at the current bottom; contentHeight
        // then moves below it.
        Rect rect = new Rect();
        int itemHeight = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 180);
        rect.left = 0;
        rect.right = recyclerView.getWidth();
        rect.top = contentHeight;
        rect.bottom = rect.top + itemHeight;

        contentHeight = rect.bottom;
        itemRects.add(rect);
    }

    private void layoutGridSection(MetroListData layoutData) {
        // Lays out contents in a fixed 4-column grid and can be called again after the contents
        // grow. laidOutCount 0 starts a new section at contentHeight; otherwise only positions
        // from laidOutCount on are added, continuing the same grid. Example: item 5 lands in row
        // 1, column 1, with top sectionStartY + itemHeight + hgap and left itemWidth + hgap.
        if (layoutData.getLaidOutCount() == 0) {
            sectionStartY = contentHeight;
        }
        List<GetContentListData.Content> contents = layoutData.getContentList().getContents();
        int itemCount = contents.size();
        int hgap = LayoutUtils.getAdapterHeight(context, 20);
        int itemWidth = LayoutUtils.getAdapterWidth(context, 280);
        int itemHeight = LayoutUtils.getAdapterHeight(context, 325);

        int blockHeight = 0;
        for (int i=layoutData.getLaidOutCount(); i<itemCount; ++i) {
            Rect rect = new Rect();
            rect.top = sectionStartY + (i/4)*(itemHeight+ hgap);
            rect.left = (i%4)*(itemWidth + hgap);
            rect.right = rect.left + itemWidth;
            rect.bottom = rect.top + itemHeight;
            itemRects.add(rect);
            if (rect.bottom > blockHeight) {
                blockHeight = rect.bottom;
            }
        }
        // contentHeight becomes the bottom of the last added row, and the listener passes it to
        // the layout manager as the new scroll limit.
        contentHeight = blockHeight;
        layoutData.setLaidOutCount(contents.size());
        if (positionListener != null) {
            positionListener.onPositionChanged(contentHeight);
        }
    }

    private void addSeparator() {
        // Fixed-size strip with an adapted height of 50 at the current bottom; contentHeight then
        // moves below it.
        Rect rect = new Rect();
        int itemHeight = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 50);
        rect.left = 0;
        rect.right = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 1050);
        rect.top = contentHeight;
        rect.bottom = rect.top + itemHeight;

        itemRects.add(rect);
        contentHeight = rect.bottom;
    }

    private void layoutRowSection(MetroListData layoutData) {
        // A single row at contentHeight: only the first four contents get a rectangle, and
        // contentHeight advances by one item height plus the gap.
        List<GetContentListData.Content> contents = layoutData.getContentList().getContents();
        int hgap = LayoutUtils.getAdapterHeight(context, 20);
        int itemWidth = LayoutUtils.getAdapterWidth(context, 280);
        int itemHeight = LayoutUtils.getAdapterHeight(context, 325);

        int itemCount = contents.size();
        if (itemCount > 4) {
            itemCount = 4;
        }
        for (int i=0; i<itemCount; ++i) {
            Rect rect = new Rect();
            rect.top = contentHeight;
            rect.left = (i%4)*(itemWidth + hgap);
            rect.right = rect.left + itemWidth;
            rect.bottom = rect.top + itemHeight;
            itemRects.add(rect);
        }
        contentHeight += itemHeight + hgap;
    }

    private void addPaddedBanner() {
        // Like addBannerSection, but the width leaves out the RecyclerView's horizontal padding.
        Rect rect = new Rect();
        int itemHeight = LayoutUtils.getAdapterHeight(recyclerView.getContext(), 180);
        rect.left = 0;
        rect.right = recyclerView.getWidth() - recyclerView.getPaddingLeft() -
                recyclerView.getPaddingRight();
        rect.top = contentHeight;
        rect.bottom = rect.top + itemHeight;

        itemRects.add(rect);
        contentHeight = rect.bottom;
    }

    /**
     * Return the last computed layout dimensions for the given item.
     */
    public Rect getItemRect(int position) {
        // Positions past the end return an empty Rect, so getItemWidth and getItemHeight give 0
        // instead of failing.
        if (position >= itemRects.size()) {
            return new Rect();
        }
        return itemRects.get(position);
    }

    /**
     * Compute the position rectangles for all the items in the given block.
     */
    public void layoutBlock(MetroListData layoutData) {
        // Each display type selects one placement routine, some preceded by a separator when the
        // block asks for one; types not listed add no rectangles.
        switch (layoutData.getDisplayType()) {
            case 1000:
                addBannerSection();
                break;
            case 1001:
                addPaddedBanner();
                break;
            case 1002:
                if (layoutData.hasSeparator()) {
                    addSeparator();
                }
                layoutCells(layoutData);
                break;
            case 1003:
                if (layoutData.hasSeparator()) {
                    addSeparator();
                }
                layoutGridSection(layoutData);
                break;
            case 1005:
                addSeparator();
                break;
            case 1006:
                if (layoutData.hasSeparator()) {
                    addSeparator();
                }
                layoutRowSection(layoutData);
                break;
            default:
                break;
        }
    }

    /**
     * Provides a hook for the layout manager to use.
     */
    public void setPositionChangeListener(OnPositionChangeListener listener) {
        this.positionListener = listener;
    }

    /**
     * Computes the rectangle for each item in the given list.
     */
    public void computeLayout(List<IModel> items) {
        // Rebuilds everything from scratch. The height and rectangles are cleared, and each
        // block's laidOutCount is reset so grid sections lay out all their contents; items that
        // are not MetroListData add no rectangle.
        contentHeight = 0;
        itemRects.clear();

        for (int i=0; i< items.size(); ++i) {
            IModel item = items.get(i);
            if (item instanceof MetroListData) {
                MetroListData block = (MetroListData) item;
                block.setLaidOutCount(0);
                layoutBlock(block);
            }
        }
        initialized = true;
    }

    public boolean isReady() {
        return initialized;
    }
    public int getContentHeight() {
        return contentHeight;
    }
    public int getItemWidth(int pos) {
        return getItemRect(pos).width();
    }
    public int getItemHeight(int pos) {
        return getItemRect(pos).height();
    }
}
