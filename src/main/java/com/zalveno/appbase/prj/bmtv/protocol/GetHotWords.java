/*
 * Queries hot search words. The reply fills one GetHotWordsData, and getModel and getHotWordsData
 * both return that same object, so either accessor sees the parsed result.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetHotWordsData;

import java.util.Map;

/**
 * 功能:查询热点词 
 * 
 */
public class GetHotWords extends ProtocolBase {
    /**
     * 搜索词
     */
    private String searchWords;
    private GetHotWordsData hotWordsData;

    public GetHotWords(final Context context, IProtocolConfig config) {
        super(context, config);
        // searchWords starts as an empty string and has no setter here, so every request sends
        // searchwords with an empty value.
        this.searchWords = "";
        this.hotWordsData = new GetHotWordsData();
    }

    @Override
    protected String getProtocolName() {
        return "GetHotWords";
    }

    public GetHotWordsData getHotWordsData() {
        return this.hotWordsData;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        params.put("searchwords", this.searchWords);
    }

    @Override
    public IModel getModel() {
        return getHotWordsData();
    }
}
