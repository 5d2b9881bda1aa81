/*
 * Looks up details for one application by content id and keeps the reply for a week. Callers set
 * the id, buildParams sends it as contentid, and the parsed result goes into the GetAppDetailData
 * built in the constructor.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAppDetailData;

import java.util.Map;

/**
 * 功能：查询应用详细
 * 
 */
public class GetAppDetail extends ProtocolBase {
    private GetAppDetailData detail;
    /**
     * 应用ID
     */
    private String contentId;

    public GetAppDetail(Context context, IProtocolConfig config) {
        super(context, config);
        this.detail = new GetAppDetailData();
    }

    public GetAppDetail setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    protected String getProtocolName() {
        return "GetAppDetail";
    }

    public GetAppDetailData getDetail() {
        return detail;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        params.put("contentid", contentId);
    }

    @Override
    public IModel getModel() {
        return getDetail();
    }

    @Override
    public long getExpireTime() {
        // 7*24*60*60*1000 is 604,800,000 ms, or seven days. It still fits in an int before being
        // added to the current time.
        return System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
    }
}
