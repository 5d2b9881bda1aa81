/*
 * Builds a personal page with three sections: settings (login or logout with the phone number,
 * address, about), favorites and history, the last two read through HFRecordManager. The settings
 * section is always model 0; refreshRecordSections rebuilds only the other two when records
 * change, and setupAdapters pushes the models to the adapter. When the page is paused, deselected
 * or hidden, it saves the focused child index (in DataManager across hide and show). restoreFocus
 * scrolls back to that index once a refresh has finished. The page is registered with EventBus
 * from activity creation until destruction.
 */
package com.zalveno.qdguanghan.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.PersonalPageItem;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.utils.LoginInfoUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PersonalPage extends MasonryPage {

    /**
     * Set when the activity pauses while the page is visible, so the next resume or selection runs
     * a refresh even if no record changed.
     */
    private boolean needsRefresh = false;
    /**
     * Child index to focus again; -1 until a position is saved, and reset to 0 by a tab-select
     * event or when scrolling settles.
     */
    private int lastFocusIndex = -1;
    /**
     * Set when focus is saved; restoreFocus does nothing while it is false and clears it when it
     * runs.
     */
    private boolean restoreFocusPending = false;
    /** The view to focus when the page gets the focus back (see getTargetFocusView). */
    private View targetFocusView;

    public PersonalPage(Context context) {
        super(context);
        initPage();
    }

    private void initPage() {
        this.setFocusMovingDuration(100);
        loadData();
        setupAdapters();
        // On resume, a page that still has focus reselects the saved index.
        setResumeListener(() -> {
            if (hasFocus()) {
                setSelectedViewIndex(lastFocusIndex);
            }
        });
    }

    private void loadData() {
        // The order matters: the settings section must be model 0, because refreshRecordSections
        // keeps only that first model.
        models.clear();
        addSettingsSection();
        addFavoriteSection();
        addHistorySection();
    }

    private void setupAdapters() {
        // The layout is computed from the models before the adapter receives them.
        positionHelper.computeLayout(models);
        adapter.setItems(models);
        adapter.notifyDataSetChanged();
        postInvalidate();
    }

    private void refreshRecordSections() {
        // keep only the first (settings) section
        while (models.size() > 1) {
            models.remove(1);
        }
        addFavoriteSection();
        addHistorySection();
    }

    private void addSettingsSection() {
        MetroListData section = new MetroListData();
        section.setDisplayType(1002);

        JSONObject json = PageFactory.readJsonAsset(getContext(), "personal_layout.json");
        section.getContentList().loadFromJson(json);

        PersonalPageItem.PersonalContent item;

        item = new PersonalPageItem.PersonalContent();
        // A user who must still log in gets a login tile with no subtitle; otherwise the tile
        // offers exit and shows the logged-in phone number.
        if (LoginInfoUtil.shouldLogin(getContext())) {
            item.setTitle(getContext().getString(R.string.login));
            item.setTitleText("");
            item.setForegroundResId(R.drawable.personal_login);
        } else {
            item.setTitle(getContext().getString(R.string.exit));
            item.setTitleText(LoginInfoUtil.getLoginPhoneNumber(getContext()));
            item.setForegroundResId(R.drawable.personal_logined);
        }
        item.setMode(1);
        item.setContentType(GetContentListData.Content.ContentType.LOGIN);
        item.setContentId("login");
        section.getContentList().getContents().add(item);

        item = new PersonalPageItem.PersonalContent();
        item.setTitle(getContext().getString(R.string.address));
        item.setForegroundResId(R.drawable.personal_address);
        item.setContentType(GetContentListData.Content.ContentType.ADDRESS);
        item.setContentId("address");
        section.getContentList().getContents().add(item);

        item = new PersonalPageItem.PersonalContent();
        item.setTitle(getContext().getString(R.string.about));
        item.setForegroundResId(R.drawable.personal_about);
        item.setContentType(GetContentListData.Content.ContentType.ABOUT);
        item.setContentId("about");
        section.getContentList().getContents().add(item);

        models.add(section);
    }

    private void addFavoriteSection() {
        List<HFRecordContent> favorites = HFRecordManager.queryRecords(getContext(), "favorite", "");

        MetroListData section = new MetroListData();
        section.setHasMore(true);
        section.setListTitle(getResources().getString(R.string.my_collection));

        List items = section.getContentList().getContents();

        // With no favorites, a single placeholder tile is built from the default layout asset;
        // otherwise the section gets record tiles plus a "more" tile.
        if (favorites.isEmpty()) {
            JSONObject json = PageFactory.readJsonAsset(getContext(), "personal_default_layout.json");
            section.getContentList().loadFromJson(json);
            section.setDisplayType(1002);

            PersonalPageItem.PersonalContent item = new PersonalPageItem.PersonalContent();
            item.setForegroundResId(R.drawable.personal_favorite);
            item.setTitle(getContext().getString(R.string.favorite_title));
            item.setTitleText(getContext().getString(R.string.collection_des));
            item.setMode(1);
            item.setContentType(GetContentListData.Content.ContentType.FAV_EMPTY);
            item.setContentId("empty");
            items.add(item);
        } else {
            section.setDisplayType(1006);
            // At most three records are shown: 5 favorites give the first 3 plus "more" (4 tiles),
            // while 3 favorites give all 3 plus "more".
            List<HFRecordContent> subList = favorites.size() >= 4 ? favorites.subList(0, 3) : favorites;
            items.addAll(subList);

            PersonalPageItem.PersonalContent item = new PersonalPageItem.PersonalContent();
            item.setForegroundResId(R.drawable.personal_favorite);
            item.setTitle(getContext().getString(R.string.more));
            item.setContentType(GetContentListData.Content.ContentType.FAV_MORE);
            items.add(item);
        }
        models.add(section);
    }

    private void addHistorySection() {
        List<HFRecordContent> history = HFRecordManager.queryRecords(getContext(), "history", "");

        MetroListData section = new MetroListData();
        section.setHasMore(true);
        section.setListTitle(this.getResources().getString(R.string.my_history));

        List items = section.getContentList().getContents();

        // Same pattern as the favorite section, with history record types and texts.
        if (history.isEmpty()) {
            JSONObject json = PageFactory.readJsonAsset(getContext(), "personal_default_layout.json");
            section.getContentList().loadFromJson(json);
            section.setDisplayType(1002);

            PersonalPageItem.PersonalContent item = new PersonalPageItem.PersonalContent();
            item.setForegroundResId(R.drawable.personal_history);
            item.setTitle(getContext().getString(R.string.history_title));
            item.setTitleText(getContext().getString(R.string.history_des));
            item.setMode(1);
            item.setContentType(GetContentListData.Content.ContentType.HISTORY_EMPTY);
            item.setContentId("empty");
            items.add(item);
        } else {
            section.setDisplayType(1006);
            // As with favorites, four or more records are cut to the first three before the "more"
            // tile.
            List<HFRecordContent> subList = history.size() >= 4 ? history.subList(0, 3) : history;
            items.addAll(subList);

            PersonalPageItem.PersonalContent item = new PersonalPageItem.PersonalContent();
            item.setForegroundResId(R.drawable.personal_history);
            item.setTitle(getContext().getString(R.string.more));
            item.setContentType(GetContentListData.Content.ContentType.HISTORY_MORE);
            items.add(item);
        }
        models.add(section);
    }

    private void restoreFocus() {
        // Runs only once per saved position and only while the page is visible.
        if (!restoreFocusPending || !visible) return;
        if (!hasFocus() && !restoreFocusPending) return;

        restoreFocusPending = false;

        int childCount = this.getChildCount();
        int focusIndex = 0;

        // Clamps the saved index to the last child, e.g. 5 with 3 children becomes 2.
        if (childCount > 0 && lastFocusIndex >= childCount) {
            lastFocusIndex = childCount - 1;
        }

        // Index 0 targets the first child and scrolls to position 0.
        if (lastFocusIndex == 0) {
            View header = this.getChildAt(0);
            targetFocusView = findFocusTarget(header);
        } else {
            // Walks back from the saved child until one has a focus target, then turns that child
            // into an adapter position through the layout manager; reaching index 0 or less,
            // including the unset -1, returns without scrolling, with the pending flag already
            // cleared.
            int i = lastFocusIndex;
            while (true) {
                // no focusable child found before the first one: leave focus as it is
                if (i <= 0) {
                    return;
                }
                View child = this.getChildAt(i);
                View focusTarget = findFocusTarget(child);
                if (focusTarget != null) {
                    focusIndex = this.getLayoutManager().getPosition(child);
                    targetFocusView = focusTarget;
                    lastFocusIndex = focusIndex;
                    break;
                }
                i--;
            }
        }

        scrollAndRefocus(focusIndex);
    }

    private void refreshOnRecordChange(int refreshDelay) {
        boolean hasRecord = HFRecordManager.isDataChanged();

        // The changed flag is reset first, and only a real record change on an attached page
        // rebuilds the sections; needsRefresh alone just schedules a focus restore.
        if (hasRecord || needsRefresh) {
            HFRecordManager.resetDataChanged();

            if (this.attached && hasRecord) {
                refreshRecordSections();
                // If the page is focused or waiting for a restore, focus is moved onto children
                // first, before the items are reset and the adapter is refilled after the delay.
                if (hasFocus() || restoreFocusPending) {
                    focusChildrenFirst();
                }
                adapter.resetItems();
                postDelayed(this::setupAdapters, refreshDelay);
                setRelayout(true);
            }

            // The restore runs 50 ms after the delayed setupAdapters, so it sees the rebuilt
            // children.
            postDelayed(this::restoreFocus, refreshDelay + 50);
            needsRefresh = false;
        }
        PersonalPageItem.refreshInstance();
    }

    @Override
    public void onActivityCreated(Activity activity) {
        super.onActivityCreated(activity);
        EventBus.getDefault().register(this);
    }

    @Override
    public void setPageSelected(boolean isSelected) {
        super.setPageSelected(isSelected);
        // Selecting the page refreshes after 150 ms; leaving it saves the focused view and its
        // child index for a later restore.
        if (isSelected) {
            refreshOnRecordChange(150);
        } else {
            restoreFocusPending = true;
            targetFocusView = getSelectView();
            lastFocusIndex = UIUtils.getChildIndex(this, targetFocusView);
        }
    }

    @Override
    public void show() {
        super.show();

        // The index saved by hide is read back, and the record sections are rebuilt; the adapter
        // is refilled by the next refreshOnRecordChange.
        restoreFocusPending = true;
        if (DataManager.getInstance().get("last_focus_index") != null) {
            lastFocusIndex = (int) DataManager.getInstance().get("last_focus_index");
        }

        refreshRecordSections();
    }

    @Override
    public void onActivityResumed(Activity activity) {
        super.onActivityResumed(activity);
        // Resuming refreshes after 10 ms if the page was paused while visible, or if records
        // changed while it is visible.
        if (needsRefresh || (HFRecordManager.isDataChanged() && visible)) {
            refreshOnRecordChange(10);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        super.onActivityPaused(activity);
        // Only a visible page saves its focus, so a hidden page does not overwrite the saved
        // position.
        if (visible) {
            needsRefresh = true;
            restoreFocusPending = true;
            targetFocusView = getSelectView();
            lastFocusIndex = UIUtils.getChildIndex(this, targetFocusView);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);

        // At state 0, the saved position is reset to the first child 10 ms later, dropping the
        // target view.
        if (state == 0) {
            postDelayed(() -> {
                lastFocusIndex = 0;
                targetFocusView = null;
            }, 10);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String getPageName() {
        return getContext().getString(R.string.personal_page);
    }


    @Override
    @Subscribe
    public void onEvent(EventEnum eventEnum) {
        Log.d("PersonalPage", "on event :" + eventEnum);
        switch (eventEnum){
            // Selecting a tab drops focus, lets descendants take focus after this view, and resets
            // the restore target to the first child.
            case EVENT_SELECT_TAB:
                clearFocus();
                setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                targetFocusView=null;
                lastFocusIndex=0;
                break;
            default:
                super.onEvent(eventEnum);
                break;
        }
    }

    @Override
    protected View getTargetFocusView() {
        return targetFocusView;
    }

    /**
     * The index is kept in DataManager so show can read it back after the page is hidden.
     */
    @Override
    public void hide() {
        super.hide();
        DataManager.getInstance().put("last_focus_index", lastFocusIndex);
    }

}
