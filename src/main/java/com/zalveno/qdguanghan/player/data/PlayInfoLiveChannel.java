/*
 * A two-level live list: the top level holds one PlayInfoLiveCategory per menu, and each category
 * holds its channels. setMenus rebuilds the categories and restores the group and channel saved
 * under "sp_live_history". The navigation overrides move within the current category and cross
 * into the neighbouring category at either end, wrapping around the category list. Because
 * isNested is true, getFirstInfo resolves to the selected channel, which receives rate calls and
 * the play mask list after this class adds its live masks.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.ui.NumberKeyboardMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveBottomMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveChannelMask;
import com.zalveno.qdguanghan.player.ui.PlayLiveLoadingMask;

import java.util.List;

/**
 * 直播频道列表，此类本身可作为一个播放项， 又作为一个分类列表, 分类中的每个播放项就为频道
 */
public class PlayInfoLiveChannel extends PlayInfoArrayBase {
    private PlayLiveChannelMask liveMask;
    private PlayLiveBottomMask bottomMask;
    private PlayLiveLoadingMask loadingMask;
    /**
     * Read for the keys "seriesId" (channel id) and "groupId" (category id); setMenus reopens it
     * before each lookup.
     */
    private SharedPreferences historyPrefs;


    public PlayInfoLiveChannel(Context context) {
        super(context);
        bottomMask = null;
        loadingMask = null;
        historyPrefs = context.getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> maskList) {

        // The inherited setPlayMasks adds nothing; all masks come from the lines below.
        super.setPlayMasks(maskList);
        // A new channel mask is created and appended on every call, while the bottom and loading
        // masks are appended only on the first call.
        liveMask = new PlayLiveChannelMask(getContext());
        maskList.add(liveMask);
        if (null == bottomMask) {
            bottomMask = new PlayLiveBottomMask(getContext());
            maskList.add(bottomMask);
        }
        if (null == loadingMask) {
            loadingMask = new PlayLiveLoadingMask(getContext());
            maskList.add(loadingMask);
        }

        // The number keyboard is switched off while this live list drives playback.
        NumberKeyboardMask.setEnableKey(false);
        // Passes the same list to the selected channel so it can append its own masks; this is
        // skipped if no channel is selected yet.
        IPlayInfo info = getFirstInfo();
        if (info instanceof PlayInfoBase) {
            PlayInfoBase base = (PlayInfoBase) info;
            base.setPlayMasks(maskList);
        }
    }

    public void setMenus(List<GetMenuData.Menu> menus) {

        // Replaces the previous categories entirely, one per menu, in menu order.
        playInfos.clear();
        for (GetMenuData.Menu menu : menus) {
            IPlayInfo info = new PlayInfoLiveCategory(getContext(), menu);
            playInfos.add(info);
        }
        // 查看历史记录
        historyPrefs = getContext().getSharedPreferences("sp_live_history", Context.MODE_PRIVATE);
        // 获得对应的值
        String targetSeriesId = historyPrefs.getString("seriesId", "");
        String targetGroupId = historyPrefs.getString("groupId", "");
        for (int i = 0; i < playInfos.size(); i++) {
            // 找到对应的分组
            PlayInfoArrayBase group = (PlayInfoArrayBase) playInfos.get(i);
            // Every category whose id matches is selected in turn, so if ids repeat, the last
            // match wins; the channel loop below behaves the same way.
            if (targetGroupId.equals(group.getCoverUrl())) {  // 用封面url保存着groudId
                // 设置当前分组
                selectRateIndex(i);
                List<IPlayInfo> channels = group.playInfos;
                for (int j = 0; j < channels.size(); j++) {
                    IPlayInfo channel = channels.get(j);
                    if (targetSeriesId.equals(channel.getId())) {  // 用id保存着channelId
                        // 设置当前频道
                        group.selectRateIndex(j);
                    }
                }
            }
        }
    }


    @Override
    public IPlayInfo cancelTimer() {
        // 如果当前分类已经是最后一个频道，则取下一个分类的第一个频道
        PlayInfoArrayBase category = getCurrentCategory();
        if (null != category) {
            // getDuration is the category's selected position. With 4 channels at position 3, 3 >=
            // 3, so the result comes from the next category.
            if (category.getDuration() >= category.getInfoList().size() - 1) {
                // The inherited cancelTimer returns the category after the current one, wrapping
                // to the first, without moving. The cast relies on setMenus filling the list only
                // with categories. An empty next category yields null.
                return ((PlayInfoArrayBase) super.cancelTimer()).getInfoAt(0);  // 取下一个分类中的第一个频道
            } else {
                return category.cancelTimer();  // 当前分类中的下一频道
            }
        }
        // Only reached when category is null, so this returns null.
        return category;
    }

    @Override
    public void switchToNext() {
        Log.d("PlayInfoLiveChannel", "switchNextPlayInfo...");

        // 检查当前的分类是否已经是最后一个频道，如果是，则切换到下一个分类
        IPlayInfo info = getNextInfo();
        if (info instanceof PlayInfoArrayBase) {
            PlayInfoArrayBase category = (PlayInfoArrayBase) info;
            // With 5 channels at position 4 the selection moves to the next category instead of
            // wrapping inside this one.
            if (category.getDuration() >= category.getInfoList().size() - 1) {
                // getDuration on this list is the index of the selected category.
                int nIndex = getDuration() + 1;
                if (nIndex >= getInfoList().size()) {
                    nIndex = 0;
                }
                selectRateIndex(nIndex);  //  切换到下一个分类

                // 设置分类中的第一个频道
                PlayInfoArrayBase category2 = (PlayInfoArrayBase) getNextInfo();
                category2.selectRateIndex(0);
            } else {
                // 切换到分类中的下一个频道
                category.switchToNext();
            }
        }
    }

    @Override
    public void switchToPrev() {
        Log.d("PlayInfoLiveChannel", "switchPrevPlayInfo...");

        // 检查当前的频道是否已经是第一个频道，如果是，则切换到前一个分类
        IPlayInfo info = getNextInfo();
        if (info instanceof PlayInfoArrayBase) {
            PlayInfoArrayBase category = (PlayInfoArrayBase) info;
            // At channel 0 of the first of 3 categories, this moves to category 2 and then to its
            // last channel.
            if (category.getDuration() == 0) {
                int nIndex = getDuration() - 1;

                if (nIndex < 0) {
                    nIndex = getInfoList().size() - 1;
                }
                selectRateIndex(nIndex);  //  切换到上一个分类

                // 设置分类中的最后一个频道
                PlayInfoArrayBase category2 = (PlayInfoArrayBase) getNextInfo();
                category2.selectRateIndex(category2.getInfoList().size() - 1);
            } else {
                // 切换到分类中的上一个频道
                category.switchToPrev();
            }
        }
    }

    @Override
    protected boolean isNested() {
        return true;
    }

    /**
     * Has an effect only after setPlayMasks has created the channel mask.
     */
    public void showChannelList() {
        if (null != liveMask) {
            liveMask.showPreviousMask();
        }
    }

    /**
     * 首次开始播放时显示底部频道信息
     */
    public void onFirstPlay() {
        // The bottom mask is shown through its parent, so this does nothing until the mask is
        // attached under an IPlayMask.
        if (null != bottomMask && bottomMask.getParent() instanceof IPlayMask) {
            ((IPlayMask) bottomMask.getParent()).show(bottomMask.getId());
        }
    }

    public boolean isChannelListShown() {
        if (null != liveMask) {
            return liveMask.isShown();
        }
        return false;
    }

    /**
     * getNextInfo returns the item at the current index, which here is the selected category
     * itself.
     */
    private PlayInfoArrayBase getCurrentCategory() {
        PlayInfoArrayBase category = null;
        IPlayInfo info = getNextInfo();
        if (info instanceof PlayInfoArrayBase) {
            category = (PlayInfoArrayBase) info;
        }
        return category;
    }

    @Override
    public boolean isVip() {
        return true;
    }
}
