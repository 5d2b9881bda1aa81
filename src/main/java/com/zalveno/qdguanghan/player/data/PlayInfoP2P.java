/*
 * Play info that carries no playable content of its own. Parsing accepts any JSON, the protocol
 * callbacks, release and setVideoSize do nothing, and most getters return null. load never
 * contacts the network; it reports failure through the callback straight away.
 */
package com.zalveno.qdguanghan.player.data;

import com.zalveno.appbase.IProtocol;
import com.zalveno.playerbase.ErrorType;

import org.json.JSONObject;

public class PlayInfoP2P extends PlayInfoNull {

    private String url;

    /**
     * Protected, so instances come only from this package or subclasses; the base class gets a
     * null context.
     */
    protected PlayInfoP2P() {
        super(null);
    }

    @Override
    public String getRateName(int index) {
        return url;
    }

    @Override
    public boolean parse(JSONObject jsonObject) {
        return true;
    }

    @Override
    public void onProtocolSucceed(IProtocol protocol) {

    }

    @Override
    public void onProtocolFailed(IProtocol protocol) {

    }

    @Override
    public void onHttpFailed(IProtocol protocol) {

    }

    @Override
    public void load(IPlayInfoCallback callback, boolean isSelected) {
        setCallback(callback);
        notifyCallback(false, ErrorType.UNKOWN_ERROR, null);
    }

    @Override
    public String getId() {
        return null;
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
    public int getDuration() {
        return 1;
    }

    @Override
    public Rate getCurrentRate() {
        return null;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean selectRateIndex(int index) {
        return 1 == index;
    }

    @Override
    public void setVideoSize(int width, int height) {

    }
}
