/*
 * Asks the server for its current time without adding any parameters. The reply fills the
 * GetServerTimeData that getModel returns. getExpireTime returns -1, the marker GetAppDownloadUrl
 * documents as no caching.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetServerTimeData;

import java.util.Map;

/**
 * 功能：获取服务器时间
 * 
 */
public class GetServerTime extends ProtocolBase {
    private final String protocolName = "GetServerTime";
    private GetServerTimeData serverTimeData;

    public GetServerTime(final Context context, IProtocolConfig config) {
        super(context, config);
        // The model is made once in the constructor, so each call to getModel returns that same
        // object.
        this.serverTimeData = new GetServerTimeData();
    }

    @Override
    protected String getProtocolName() {
        return "GetServerTime";
    }

    @Override
    protected void buildParams(Map<String, String> params) {
    }

    @Override
    public IModel getModel() {
        return this.serverTimeData;
    }

    /**
     * Never cached: a kept reply would hand TimeHelper an old server time.
     */
    @Override
    public long getExpireTime() {
        return -1;
    }
}
