package com.zalveno.appbase.prj.bmtv.protocol;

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
     * Constructed with null; areaId keeps its int default of 0 unless assigned.
     */
    protected GetAreaList() {
        super(null);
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
        params.put("areaid", String.valueOf(this.areaId));
    }

    @Override
    public IModel getModel() {
        return getAreaListData();
    }

}
