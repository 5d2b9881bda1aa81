/*
 * Common base for this service's requests. It keeps the configuration passed in at construction,
 * starts each request with an empty form, and sends no raw body, no extra headers and no retries.
 */
package com.zalveno.appbase.prj.gochinatv.protocol;

import android.content.Context;

import com.zalveno.appbase.prj.Protocol;

import java.util.HashMap;
import java.util.Map;

/**
 * Protocol 子类的基类
 */
public abstract class ProtocolBase extends Protocol {
    private IProtocolConfig config;

    protected ProtocolBase(Context context, IProtocolConfig config) {
        super(context);
        this.config = config;
    }

    @Override
    public Map<String, String> getFormParams() {
        // A new map on each call lets subclasses add their own fields without sharing state
        // between calls.
        return new HashMap<String, String>();
    }

    @Override
    public byte[] getRawBody() {
        return null;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return null;
    }

    protected IProtocolConfig getConfig() {
        return config;
    }

    @Override
    public int getMaxRetries() {
        return 0;
    }
}
