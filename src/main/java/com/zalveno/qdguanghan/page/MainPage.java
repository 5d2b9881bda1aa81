/*
 * Fills a masonry page from a menu. On first selection, loadData turns each child's preloaded
 * content list into a MetroListData block, lays the blocks out and hands them to the adapter. If a
 * child has the auto-recommend struct type, it also requests that child's content in pages of 50.
 * The first response appends a recommend block with a full refresh. Each later page is requested
 * from initScrollSettings when scrolling goes idle near the end, and is appended with a range
 * insert.
 */
package com.zalveno.qdguanghan.page;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.prj.bmtv.protocol.GetContentList;
import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.CarouselView;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MainPage extends MasonryPage implements IAppBaseCallback {

    private GetContentList contentProtocol;
    private GetContentListData contentData;
    private MetroListData autoRecommendList;
    /**
     * Set once a block is added or a response arrives; until then each selection runs loadData
     * again.
     */
    private boolean dataLoaded = false;
    private GetMenuData.Menu recommendMenu = null;
    /**
     * Stays -1 until the recommend request is first sent, then holds the index of the last
     * requested page; a negative value stops initScrollSettings from paging.
     */
    private int loadedPage = -1;
    private AppBaseHandler protocolHandler;

    public MainPage(Context context) {
        super(context);
        decelerateScroll();
    }

    private void decelerateScroll() {
        protocolHandler = new AppBaseHandler(this);
        contentProtocol = new GetContentList(getContext(), Config.getInstance());
    }

    private void loadData() {
        Log.d("MainPage", "loadData...");
        // Blocks of a GETCHANNEL menu get a group name of NEW_LIVE#<child id> instead of having
        // their cells parsed.
        boolean isChannel = (GetMenuData.Menu.ActType.GETCHANNEL == menu.getActType());
        boolean emptyList = true;
        for (GetMenuData.Menu cur : menu.getChildren()) {
            // The auto-recommend child is not built from preloaded data; it is remembered and
            // fetched later.
            if (cur.getStructType() == GetMenuData.Menu.StructType.AUTORECOMMEND) {
                recommendMenu = cur;
                continue;
            }
            GetContentListData content = cur.getContentListData();
            // A child produces no block if it lacks a preloaded list, lacks the extra JSON, or has
            // no contents.
            if (content == null || content.getExtra() == null || content.getContents().isEmpty()) {
                emptyList = false;
                continue;
            }
            MetroListData model = new MetroListData(cur.getContentListData());
            model.setListTitle(cur.getTitle());
            JSONObject jo = content.getExtra();
            String type = jo.optString("type");
            // A type field of "rolling" gives display type 1000; any other value, including a
            // missing field (read as empty), gives 1002.
            model.setDisplayType("rolling".equals(type) ? 1000 : 1002);
            model.setMenu(cur);
            if (isChannel) {
                model.setGroupName(GetContentListData.Content.ContentType.NEW_LIVE.toString() + "#" + cur.getId());
            } else {
                model.parseCells();
            }
            models.add(model);
            dataLoaded = true;
            emptyList = false;
        }

        // With a recommend menu the adapter is also notified at once, so the page shows even when
        // the recommend request does not succeed.
        if (recommendMenu != null && (!emptyList || loadedPage < 0)) {
            refreshList(true);
            getRecommendContentList();
        } else {
            refreshList(true);
        }
    }

    private void refreshList(boolean notify) {
        positionHelper.computeLayout(models);
        adapter.setItems(models);
        if (notify) {
            adapter.notifyDataSetChanged();
        }
    }

    private void appendAutoRecommend(boolean last) {
        // This is read before the block is added, so it is where the new items start. With 20
        // items present and 50 visible contents, notifyItemRangeInserted(20, 50) follows.
        int startPosition = adapter.getItemCount();
        autoRecommendList.setContentType(GetContentListData.Content.ContentType.AUTO_RECOMMEND);
        adapter.addMetroList(autoRecommendList);
        positionHelper.layoutBlock(autoRecommendList);
        if (last) {
            int count = autoRecommendList.getVisibleContents().size();
            adapter.notifyItemRangeInserted(startPosition, count);
        } else {
            adapter.notifyDataSetChanged();
            handler.removeMessages(MasonryPage.MSG_REFRESH_FOCUS);
            handler.sendEmptyMessage(MasonryPage.MSG_REFRESH_FOCUS);
        }
    }

    private void getRecommendContentList() {
        // Paging starts at page 0, which lets initScrollSettings request further pages.
        loadedPage = 0;
        contentProtocol.setMenuId(recommendMenu.getId()).setPageSize(50).execute(protocolHandler);
    }

    @Override
    public void onProtocolSucceed(IProtocol p) {
        if (p instanceof GetContentList) {
            // A null contentData marks the first response, which builds the recommend block with
            // display type 1003. Later responses only append, without reading p.getData().
            if (contentData == null) {
                contentData = (GetContentListData) p.getData();
                autoRecommendList = new MetroListData(contentData);
                autoRecommendList.setDisplayType(1003);
                if (recommendMenu != null) {
                    autoRecommendList.setListTitle(recommendMenu.getTitle());
                }
                models.add(autoRecommendList);
                appendAutoRecommend(false);
            } else {
                appendAutoRecommend(true);
            }
            dataLoaded = true;
        }
    }

    @Override
    public void setPageSelected(boolean selected) {
        super.setPageSelected(selected);
        Log.d("MainPage", "onPageSelected..." + selected + " " + menu.getTitle());
        // super runs first, so the visible flag and the delayed runnables are set before image
        // loading is resumed (state 3) or paused (state 4).
        if (selected) {
            GlideApp.with(this).resumeRequests();
            notifyPageState(3);
        } else {
            notifyPageState(4);
            try {
                GlideApp.with(this).pauseRequests();
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }

        if (!dataLoaded && selected) {
            loadData();
        }
    }

    @Override
    public void onProtocolFailed(IProtocol p) {
        Log.d("MainPage", "onProtocolFailed");
    }

    @Override
    public void onHttpFailed(IProtocol p) {
        // Posts EVENT_LOAD_END so that listeners can end their loading state.
        EventBus.getDefault().post(EventEnum.EVENT_LOAD_END);
        Toast.makeText(getContext(), com.zalveno.qdguanghan.R.string.network_error_tips, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        protocolHandler.removeCallbacksAndMessages(null);
        super.onActivityDestroyed(activity);
    }

    @Override
    public void notifyScrollStateChanged(int state) {
        super.notifyScrollStateChanged(state);
        switch (state) {
            case 5:
                initScrollSettings();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemBound(View item) {
        // Carousel items become state observers and receive the page's state codes.
        if (item instanceof CarouselView) {
            addStateObserver((CarouselView) item);
        }
    }

    @Override
    public void hide() {
        super.hide();
        handler.removeCallbacksAndMessages(null);
    }

    protected void initScrollSettings() {
        // This uses integer division: a total of 120 with a page size of 50 gives 2, so pages 1
        // and 2 can follow page 0.
        int totalPage = contentProtocol.getTotalCount() / contentProtocol.getPageSize();
        int lastVisiblePosition = getLastVisiblePosition();
        int size = 0;
        if (autoRecommendList != null && autoRecommendList.getContentList() != null) {
            size = autoRecommendList.getContentList().getContents().size();
        }

        // request the next page once the visible area comes near the end of the loaded items
        if (loadedPage >= 0 && loadedPage < totalPage && lastVisiblePosition + 12 > size) {
            contentProtocol.setPageIndex(++loadedPage).executeAppend(protocolHandler);
        }
    }

    public interface INewNotification {
    }
}
