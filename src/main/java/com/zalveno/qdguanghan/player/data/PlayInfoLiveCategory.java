/*
 * Wraps one menu as a category of channels. The constructor turns each content in the menu's list
 * into a play item through PlayInfoFactory, drops items the factory returns as null, and clears
 * the favorite flag on IFavorite items. The menu id serves as getCoverUrl and getId, which
 * PlayInfoLiveChannel.setMenus compares against the saved group id. getSourceUrl gives the menu
 * name.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.data.IFavorite;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

/**
 * 一个直播分类的信息
 */
public class PlayInfoLiveCategory extends PlayInfoArrayBase {

    private GetMenuData.Menu menu;

    public PlayInfoLiveCategory(Context context, GetMenuData.Menu menu) {
        super(context);

        this.menu = menu;
        // The constructor dereferences menu and its content list, so both must be non-null here.
        for (GetContentListData.Content content : this.menu.getContentListData().getContents()) {
            PlayInfoFactory factory = PlayInfoFactory.getInstance();
            IPlayInfo playInfo = factory.createInfoForContent(context, content);
            if (null != playInfo) {
                if (playInfo instanceof IFavorite) {
                    ((IFavorite) playInfo).setFavorite(false);
                }
                playInfos.add(playInfo);
            }
        }
    }

    @Override
    public String getCoverUrl() {
        String coverUrl = "";
        if (null != menu) {
            coverUrl = menu.getId();
        }

        return coverUrl;
    }

    /**
     * The group id (the menu id), as the channel list and the saved history read it.
     */
    @Override
    public String getId() {
        return getCoverUrl();
    }

    /**
     * Falls back to the inherited value only when menu is null.
     */
    @Override
    public String getSourceUrl() {
        if (null != menu) {
            return menu.getName();
        }

        return super.getSourceUrl();
    }
}
