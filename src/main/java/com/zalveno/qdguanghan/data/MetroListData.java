/*
 * Wraps one list of contents together with its display settings: display type, menu, title,
 * offset, and the more and selectable flags. parseCells reads the raw cells array from the list's
 * JSON and appends a MORE item for each "more" cell. On small-screen devices it also turns the
 * content of the first autoplay cell into a screen video. getVisibleContents then exposes the
 * contents from the offset onward. parseCells copies the current menu into the items it creates,
 * so setMenu must be called before it.
 */
package com.zalveno.qdguanghan.data;

import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;
import com.zalveno.utils.AppUtils;

import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetroListData extends ModelBase {

    private String listTitle;
    private int displayType;
    private boolean hasMore;
    private GetMenuData.Menu menu;
    private GetContentListData contentList;
    private boolean selectable;
    private int offset;
    /**
     * How many contents the position helper has laid out already; it goes on from there.
     */
    private int laidOutCount = 0;

    public MetroListData() {
        this.displayType = 1002;
        this.hasMore = false;
        this.selectable = false;
        this.offset = 0;
        this.contentList = new GetContentListData();
    }

    /**
     * Uses the given list as it is and copies its more flag; the list must not be null, because
     * hasMore is called on it.
     */
    public MetroListData(GetContentListData contentList) {
        this.displayType = 1002;
        this.hasMore = false;
        this.selectable = false;
        this.offset = 0;
        this.contentList = contentList;
        this.hasMore = this.contentList.hasMore();
    }

    public void setDisplayType(int displayType) {
        this.displayType = displayType;
    }

    /**
     * Rewrites the type of every content. An item with no group name first gets the toString of
     * its old type as its group name, so that step must come before the type is overwritten. For
     * example, a MOVIE item with an empty group ends up grouped under MOVIE but typed as ct.
     */
    public void setContentType(GetContentListData.Content.ContentType ct) {
        int size = contentList.getContents().size();
        for (int i = 0; i < size; i++) {
            GetContentListData.Content content = contentList.getContents().get(i);
            if (TextUtils.isEmpty(content.getGroupName())) {
                content.setGroupName(content.getContentType().toString());
            }
            content.setContentType(ct);
        }
    }

    public void setMenu(GetMenuData.Menu menu) {
        this.menu = menu;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * Overwrites the group name of every content, including names set earlier by setContentType.
     */
    public void setGroupName(String groupName) {
        int size = contentList.getContents().size();
        for (int i = 0; i < size; i++) {
            GetContentListData.Content content = contentList.getContents().get(i);
            content.setGroupName(groupName);
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setListTitle(String listTitle) {
        this.listTitle = listTitle;
    }

    public void parseCells() {
        JSONObject jsonContent = contentList.getJson();
        JSONArray cells = jsonContent.optJSONArray("cells");
        // Keeps only the id of the first autoplay cell; later autoplay cells are ignored because
        // the check requires this to still be empty.
        String autoplayId = "";
        // A missing cells array leaves the loop with nothing to do.
        for (int i = 0; cells != null && i < cells.length(); i++) {
            JSONObject cell = cells.optJSONObject(i);
            String type = cell.optString("type");
            if (TextUtils.isEmpty(autoplayId) && "autoplay".equals(type)) {
                autoplayId = cell.optString("id");
            }

            // Each more cell adds one MORE item at the end of the list, grouped under the list id
            // as text; calling parseCells twice appends them a second time.
            if ("more".equals(type)) {
                GetContentListData.Content c = new GetContentListData.Content();
                c.setContentType(GetContentListData.Content.ContentType.MORE);
                c.setImageUrl(cell.optString("imgurl"));
                c.setMenu(menu);
                c.setGroupName("" + contentList.getListId());
                contentList.getContents().add(c);
            }
        }

        // on small-screen devices the first autoplay cell is shown as a screen video
        for (GetContentListData.Content c : contentList.getContents()) {
            // Only the first content whose id matches is changed, because of the break. Nothing
            // changes when there was no autoplay cell or small screens are not supported.
            if (!TextUtils.isEmpty(autoplayId) && AppUtils.supportSmallScreen() && autoplayId.equals(c.getId())) {
                c.setContentType(GetContentListData.Content.ContentType.SCREEN_VIDEO);
                break;
            }
        }
    }

    public String getMenuName() {
        return menu != null ? menu.getName() : "";
    }

    public GetContentListData getContentList() {
        return contentList;
    }

    /**
     * Returns a view backed by the content list, not a copy. With 10 contents and offset 3 it
     * holds items 3 to 9; an offset of 10 or more gives an empty list, and a negative offset makes
     * subList throw.
     */
    public List<GetContentListData.Content> getVisibleContents() {
        List<GetContentListData.Content> list = contentList.getContents();
        if (offset >= list.size()) {
            return Collections.emptyList();
        } else {
            return list.subList(offset, list.size());
        }
    }

    public int getDisplayType() {
        return displayType;
    }

    public GetMenuData.Menu getMenu() {
        return menu;
    }

    public String getListTitle() {
        return listTitle;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * A section the page adapter heads with its title row (MainPageAdapter.addMoreEntry, type
     * 1005) gets a separator slot in the layout, so rows and slots stay in step.
     */
    public boolean hasSeparator() {
        return hasMore && !selectable;
    }

    public int getLaidOutCount() {
        return laidOutCount;
    }

    public void setLaidOutCount(int laidOutCount) {
        this.laidOutCount = laidOutCount;
    }
}
