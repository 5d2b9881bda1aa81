/*
 * Fetches live channels filtered by a menu id and an area code. Both come from chained setters and
 * go out as menuid and area_code. The reply fills the GetChannelListData built in the constructor,
 * which getChannelListData also exposes.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetChannelListData;

import java.util.Map;

/**
 * 功能：获取直播频道列表。
 * 
 */
public class GetChannelList extends ProtocolBase {
    private GetChannelListData channelListData;
    /**
     * 频道所在的栏目ID
     */
    private String menuId;
    /**
     * 频道所在的地域ID
     */
    private String areaCode;

    public GetChannelList(Context context, IProtocolConfig config) {
        super(context, config);
        this.channelListData = new GetChannelListData();
    }

    public GetChannelList setMenuId(String menuId) {
        this.menuId = menuId;
        return this;
    }

    public GetChannelList setAreaCode(String areaCode) {
        this.areaCode = areaCode;
        return this;
    }

    @Override
    protected String getProtocolName() {
        return "GetChannelList";
    }

    public GetChannelListData getChannelListData() {
        return channelListData;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        // Both keys are always put, so a filter whose setter was never called is sent as null
        // rather than left out. GetRecommendList, by contrast, skips an empty content type.
        params.put("menuid", this.menuId);
        params.put("area_code", this.areaCode);
    }

    @Override
    public IModel getModel() {
        return getChannelListData();
    }

}
