/*
 * Requests the application black and white list without adding any parameters. The reply fills the
 * GetAppBlackWhiteListData created along with the instance.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAppBlackWhiteListData;

import java.util.Map;

/**
 * 功能：应用黑白名单
 * 
 */
public class GetAppBlackWhiteList extends ProtocolBase {
    private GetAppBlackWhiteListData model = new GetAppBlackWhiteListData();

    public GetAppBlackWhiteList(final Context context, IProtocolConfig config) {
        super(context, config);
    }

    @Override
    protected String getProtocolName() {
        return "GetAppBlackWhiteList";
    }

    /**
     * Leaves the map untouched, since this request names no fields of its own.
     */
    @Override
    protected void buildParams(Map<String, String> params) {
    }

    @Override
    public IModel getModel() {
        return this.model;
    }

}
