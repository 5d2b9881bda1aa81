/*
 * A play item in which every override does nothing or returns a constant, apart from prepare,
 * which only defers to PlayInfoBase. Strings, lists and rates come back null, numbers 0 and
 * booleans false.
 */
package com.zalveno.qdguanghan.player.data;

import android.content.Context;

import com.zalveno.appbase.IView;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayInfoBase;
import com.zalveno.playerbase.PlayMaskChildBase;

import java.util.List;

import org.json.JSONObject;

public class PlayInfoChannelData extends PlayInfoBase implements IView {

    public PlayInfoChannelData(Context context) {
        super(context);
    }

    @Override
    public void prepare() {
        super.prepare();
    }

    @Override
    public void setPlayMasks(List<PlayMaskChildBase> maskList) {
    }

    @Override
    public void setVideoSize(int width, int height) {
    }

    @Override
    public void load(IPlayInfoCallback callback, boolean bGlobal) {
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
        return null;
    }

    @Override
    public void setCurrentRate(int index) {

    }

    @Override
    public boolean parse(JSONObject jsonObject) {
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
        return false;
    }

    @Override
    public String getSubtitle() {
        return null;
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
    public Rate getCurrentRate() {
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
