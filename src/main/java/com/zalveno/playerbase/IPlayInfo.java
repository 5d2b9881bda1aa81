/*
 * Contract for one playable item. load fetches it and reports through IPlayInfoCallback, with an
 * ErrorType and message on failure, and parse fills it from a JSON object and reports success. As
 * an IPlayerFactory, each item also creates the MediaPlayer and handles it before the engine drops
 * it. Rates are listed and chosen by index or by object, episodes hold further items, and release
 * ends the item's use.
 */
package com.zalveno.playerbase;

import org.json.JSONObject;

import java.util.List;

/**
 * 播放信息
 */
public interface IPlayInfo extends IPlayerFactory {

    /**
     * 播放信息加载结果回调
     */
    interface IPlayInfoCallback {
        void onInfoLoaded(IPlayInfo playInfo, boolean result, ErrorType errType, String errMsg);
    }

    /**
     * 清晰度
     */
    class Rate {
        public int code;
        public String name;
    }

    /**
     * 加载播放信息，结果由callback返回
     */
    void load(IPlayInfoCallback callback, boolean loadImmediately);

    /**
     * 重置（取消定时器，清除回调）
     */
    void prepare();

    void release();

    boolean parse(JSONObject data);

    String getId();

    // 标题
    String getSubtitle();

    String getDescription();

    // 播放地址
    String getRateName(int rateIndex);

    String getPlayUrl();

    String getSourceUrl();

    String getCoverUrl();

    // 选中的序号
    int getDuration();

    // 起播位置
    int getCurrentIndex();

    // 设置起播位置
    void setCurrentRate(int position);

    void setVideoSize(int duration, int position);

    // 选择子项
    boolean selectRateIndex(int index);

    boolean selectRate(Rate rate);

    List<Rate> getRates();

    Rate getCurrentRate();

    List<IPlayInfo> getEpisodes();

    boolean isLive();

    // 出错时是否可重试
    boolean isFree();

    boolean isVip();

    void setTag(Object tag);

    Object getExtra();
}
