/*
 * Fetches the details of one product by content id and keeps the answer for seven days. The id
 * starts empty, is set through a chained setter and goes out as contentid. The reply is parsed
 * into GetSaleDetailData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;

import java.util.Map;

/**
 * 功能：获取商品详情
 *
 */
public class GetSaleDetail extends ProtocolBase {

    private String contentId;
    private GetSaleDetailData saleDetailData;

    @Override
    public long getExpireTime() {
        // 7*24*60*60*1000 is 604,800,000 ms, computed in int without overflow.
        return System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000;
    }

    public GetSaleDetail(Context context, IProtocolConfig config) {
        super(context, config);

        this.saleDetailData = new GetSaleDetailData();
        this.contentId = "";
    }

    @Override
    protected String getProtocolName() {
        return "GetSaleDetail";
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        params.put("contentid", this.contentId);
    }

    @Override
    public IModel getModel() {
        return saleDetailData;
    }

    public GetSaleDetail setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }
}
