/*
 * Requests the programme guide of a live channel within a time window and keeps the reply for
 * seven days. setContentId, setBeginTime and setEndTime fill the filters, and buildParams sends
 * all four fields, including keyword. The result goes into the GetLiveEPGListData made in the
 * constructor.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetLiveEPGListData;

import java.util.Map;

/**
 * 功能：直播的EPG列表
 * 
 */
public class GetLiveEPGList extends ProtocolBase {
    private final String protocolName = "GetLiveEPGList";
    private GetLiveEPGListData epgListData;
    /**
     * 直播频道
     */
    private String contentId;
    /**
     * 开始时间
     */
    private String beginTime;
    /**
     * 终止时间
     */
    private String endTime;
    /**
     * 搜索关键字
     */
    private String keyword;

    public GetLiveEPGList(final Context context, IProtocolConfig config) {
        super(context, config);
        this.epgListData = new GetLiveEPGListData();
        // All filters start as empty strings, so a field the caller skips is sent empty rather
        // than null. keyword has no setter and is always sent empty.
        this.keyword = "";
        this.contentId = "";
        this.beginTime = "";
        this.endTime = "";
    }

    @Override
    protected String getProtocolName() {
        return "GetLiveEPGList";
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        params.put("keyword", this.keyword);
        params.put("contentid", this.contentId);
        params.put("begintime", this.beginTime);
        params.put("endtime", this.endTime);
    }

    @Override
    public IModel getModel() {
        return this.epgListData;
    }

    public GetLiveEPGList setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public GetLiveEPGList setBeginTime(String beginTime) {
        this.beginTime = beginTime;
        return this;
    }

    @Override
    public long getExpireTime() {
        // Seven days is 604,800,000 ms, which is within int range; it is added to the current time
        // to give the expiry.
        return System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
    }

    public GetLiveEPGList setEndTime(String endTime) {
        this.endTime = endTime;
        return this;
    }

}
