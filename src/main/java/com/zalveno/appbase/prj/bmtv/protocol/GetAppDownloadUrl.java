/*
 * Asks for the download address of one application identified by content id. The reply fills a
 * GetAppDownloadUrlData. getExpireTime returns -1, so the answer is not kept and is fetched again
 * each time.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAppDownloadUrlData;

import java.util.Map;

/**
 * 功能：获取APP下载路径
 * 
 */
public class GetAppDownloadUrl extends ProtocolBase {
    private GetAppDownloadUrlData downloadUrlData;
    /**
     * 应用ID
     */
    private String contentId;

    public GetAppDownloadUrl(Context context, IProtocolConfig config) {
        super(context, config);
        this.downloadUrlData = new GetAppDownloadUrlData();
    }

    public GetAppDownloadUrl setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    @Override
    protected String getProtocolName() {
        return "GetAppDownloadUrl";
    }

    public GetAppDownloadUrlData getDownloadUrlData() {
        return downloadUrlData;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        // contentid is put even when setContentId was never called, in which case its value is
        // null.
        params.put("contentid", contentId);
    }

    @Override
    public IModel getModel() {
        return getDownloadUrlData();
    }

    /**
     * 表示不进行缓存
     */
    @Override
    public long getExpireTime() {
        return -1;
    }
}
