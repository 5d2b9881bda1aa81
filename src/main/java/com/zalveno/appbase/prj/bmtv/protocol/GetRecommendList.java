/*
 * Fetches recommended videos through ProtocolListBase. An optional content type is added ahead of
 * whatever parameters the base class puts. copy makes a fresh request with the same settings and
 * an empty result model.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetRecommendListData;

import java.util.Map;

/**
 * 功能：通过系统推荐接口获取视频内容。
 * 
 */
public class GetRecommendList extends ProtocolListBase {
    private GetRecommendListData recommendListData;
    /**
     * 内容类型
     */
    private String contentType;

    public GetRecommendList(final Context context, IProtocolConfig config) {
        super(context, config);
        this.recommendListData = new GetRecommendListData();
    }

    /**
     * This copy constructor is used by copy. It takes the base settings through super(obj) and
     * copies the content type, but builds a new GetRecommendListData, so the copy does not share
     * the original's result object.
     */
    public GetRecommendList(GetRecommendList obj) {
        super(obj);
        this.recommendListData = new GetRecommendListData();
        this.contentType = obj.contentType;
    }

    @Override
    protected String getProtocolName() {
        return "GetRecommendList";
    }

    @Override
    public ProtocolListBase copy() {
        return new GetRecommendList(this);
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        if (!TextUtils.isEmpty(this.contentType)) {
            params.put("contenttype", this.contentType);
        }
        super.buildParams(params);
    }

    @Override
    public IModel getModel() {
        return this.recommendListData;
    }

    public GetRecommendList setContentType(String contentType) {
        this.contentType = contentType;
        return this;
    }

}
