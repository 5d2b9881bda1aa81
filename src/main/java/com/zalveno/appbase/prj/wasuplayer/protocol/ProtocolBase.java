/*
 * Shared defaults for these requests: GET method, no form params, body or extra headers, request
 * type 0 and a null API URL, so subclasses override only what differs. It also keeps the config
 * given at construction for subclasses to read.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;

import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;

import java.util.Map;

public abstract class ProtocolBase extends Protocol {

    private IProtocolConfig config;

    @Override
    public String getApiUrl() {
        return null;
    }

    @Override
    public Parser.ParserClient.HttpMethod getHttpMethod() {
        return Parser.ParserClient.HttpMethod.GET;
    }

    @Override
    public Map<String, String> getFormParams() {
        return null;
    }

    @Override
    public byte[] getRawBody() {
        return null;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return null;
    }

    /**
     * Returns null when a subclass passes no config, as AdVideo does.
     */
    protected IProtocolConfig getConfig() {
        return config;
    }

    @Override
    public int getRequestType() {
        return 0;
    }

    protected ProtocolBase(Context context, IProtocolConfig config) {
        super(context);
        this.config = config;
    }
}
