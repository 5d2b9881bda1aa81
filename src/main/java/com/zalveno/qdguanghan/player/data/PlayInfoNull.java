/*
 * A base that gives most IPlayInfo members an empty or fixed result: empty lists, an empty play
 * URL, index 0 and isLive true, so subclasses override only what they need. It owns an
 * AppBaseHandler bound to itself; subclasses pass it to protocol requests so responses return
 * through this object's IAppBaseCallback methods. createInfos turns content lists into play items
 * through PlayInfoFactory.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.PlayInfoFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * 空的PlayInfo类型，作为一些类的基类所使用
 */
public abstract class PlayInfoNull extends PlayInfoBase implements IAppBaseCallback {
    private AppBaseHandler handler;
    /**
     * A per-instance counter that isFree spends one step at a time.
     */
    private int retryCount = 3;

    public PlayInfoNull(Context context) {
        super(context);
        handler = new AppBaseHandler(this);
        Log.d("PlayInfoNull", "create...");
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> maskList) {
    }

    @Override
    public boolean selectRate(IPlayInfo.Rate rate) {
        return false;
    }

    @Override
    public boolean parse(JSONObject jsonObject) {
        // Checks only for null; subclasses such as PlayInfoContent call this first and read fields
        // only when it passes.
        return jsonObject != null;
    }

    @Override
    public void setCurrentRate(int index) {

    }

    @Override
    public List<IPlayInfo.Rate> getRates() {
        return Collections.emptyList();
    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public boolean isLive() {
        return true;
    }

    @Override
    public List<IPlayInfo> getEpisodes() {
        return Collections.emptyList();
    }

    @Override
    public String getPlayUrl() {
        return "";
    }

    // 只在前3次调用时返回true
    @Override
    public boolean isFree() {
        // Post-decrement: the calls that see 3, 2 and 1 return true, the call that sees 0 returns
        // false, and the counter keeps falling below zero afterwards.
        if (retryCount-- > 0) {
            return true;
        }
        return false;
    }

    protected AppBaseHandler getHandler() {
        return handler;
    }

    /**
     * Returns a new list on each call; items the factory returns as null are left out, and a null
     * contents list throws.
     */
    protected List<IPlayInfo> createInfos(List<GetContentListData.Content> contents) {
        List<IPlayInfo> infos = new ArrayList<IPlayInfo>();
        for (GetContentListData.Content content : contents) {
            PlayInfoFactory factory = PlayInfoFactory.getInstance();
            IPlayInfo playInfo = factory.createInfoForContent(getContext(), content);
            if (null != playInfo) {
                infos.add(playInfo);
            }
        }
        return infos;
    }
}
