/*
 * Lists the areas under a parent area. setAreaId picks the parent, buildParams sends it as the
 * decimal string areaid, and the reply fills a GetAreaListData created in the constructor.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAreaListData;

import java.util.Map;

/**
 * 功能：查询地域列表
 * 
 */
public class GetAreaList extends ProtocolBase {
    private GetAreaListData areaListData;
    /**
     * 父地域ID
     */
    private int areaId;

    /**
     * areaId keeps its int default of 0 (the top level) unless set.
     */
    public GetAreaList(Context context, IProtocolConfig config) {
        super(context, config);
        this.areaListData = new GetAreaListData();
    }

    public GetAreaList setAreaId(int areaId) {
        this.areaId = areaId;
        return this;
    }

    @Override
    protected String getProtocolName() {
        return "GetAreaList";
    }

    public GetAreaListData getAreaListData() {
        return areaListData;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        // String.valueOf sends the int as plain text with no range check, so 110000 goes out as
        // "110000" and a negative id keeps its minus sign.
        params.put("areaid", String.valueOf(this.areaId));
    }

    @Override
    public IModel getModel() {
        return getAreaListData();
    }

}
