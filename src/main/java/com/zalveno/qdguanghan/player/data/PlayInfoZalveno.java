/*
 * A play item read from the JSON fields contentId, contentTitle, contentType and playUrl, with no
 * masks or rates. load stores the callback and, 500 ms later on a java.util.Timer thread, calls
 * notifyCallback with true, ErrorType.UNKOWN_ERROR and an empty message. prepare and every new
 * load cancel any pending timer, so at most one report is outstanding. getRateName returns playUrl
 * for any index, and getSubtitle returns the title.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.IView;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class PlayInfoZalveno extends PlayInfoBase implements IView {

    private GetSaleDetailData.Content saleDetail = null;

    private String contentId;
    private String contentTitle;
    private GetContentListData.Content.ContentType contentType;
    private String playUrl;
    /**
     * Holds the pending one-shot timer, or null when none is scheduled.
     */
    private Timer timer2;

    public PlayInfoZalveno(Context context) {
        super(context);
    }


    /**
     * Does nothing when no timer is pending; otherwise it cancels the timer so its report never
     * fires.
     */
    private void cancelTimer() {
        if (null != timer2) {
            timer2.cancel();
            timer2 = null;
        }
    }

    @Override
    public void prepare() {
        super.prepare();

        cancelTimer();
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> maskList) {
        return;  // do nothing
    }

    @Override
    public void setVideoSize(int width, int height) {
    }

    @Override
    public void load(IPlayInfoCallback callback, boolean bGlobal) {
        // The callback is stored before the timer starts, so notifyCallback has a target when the
        // task runs.
        setCallback(callback);

        cancelTimer();
        timer2 = new Timer();
        // The task runs on the Timer's own thread, not the caller's.
        timer2.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyCallback(true, ErrorType.UNKOWN_ERROR, "");
            }
        }, 500);
    }

    @Override
    public boolean selectRateIndex(int index) {
        return false;
    }

    @Override
    public boolean selectRate(Rate rate) {
        return false;
    }

    @Override
    public String getRateName(int index) {
        // Ignores the index and returns the parsed playUrl, which is null before parse.
        return playUrl;
    }

    @Override
    public void setCurrentRate(int index) {

    }


    @Override
    public boolean parse(JSONObject jsonObject) {
        // Missing keys become optString's default, and contentType comes from
        // ContentType.fromString.
        if (null != jsonObject) {
            contentId = jsonObject.optString("contentId");
            contentTitle = jsonObject.optString("contentTitle");
            contentType = GetContentListData.Content.ContentType.fromString(jsonObject.optString("contentType"));
            playUrl = jsonObject.optString("playUrl");
            return true;
        }

        return false;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public boolean isLive() {
        return contentType != GetContentListData.Content.ContentType.LIVE
                && contentType != GetContentListData.Content.ContentType.LIVECHANNEL;
    }

    @Override
    public String getSubtitle() {
        return contentTitle;
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public List<Rate> getRates() {
        return null;
    }

    @Override
    public IPlayInfo.Rate getCurrentRate() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public int getCurrentIndex() {
        return 0;
    }

    @Override
    public List<IPlayInfo> getEpisodes() {
        return null;
    }

    @Override
    public String getPlayUrl() {
        return null;
    }

    @Override
    public boolean isFree() {
        return false;
    }


}
