package com.zalveno.appbase.prj.bmtv.protocol;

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

    /**
     * Passes null to the base, so no Context or config is given; detail and contentId are never
     * assigned here.
     */
    protected GetAppDetail() {
        super(null);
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
        return System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
    }
}
