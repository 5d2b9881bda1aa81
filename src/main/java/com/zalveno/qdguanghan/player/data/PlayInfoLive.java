/*
 * A PlayInfoVideo subclass, built with a null context, whose isLive returns false.
 */
package com.zalveno.qdguanghan.player.data;

/**
 * 直播频道信息类
 */
public class PlayInfoLive extends PlayInfoVideo {
    @Override
    public boolean isLive() {
        return false;
    }

    protected PlayInfoLive() {
        super(null);
    }

}
