/*
 * Requests a payment QR code for a content item. The caller chains setContentId and setPayType,
 * and buildParams sends them as contentid and pay_type. The reply fills the GetSaleQRCodeData made
 * in the constructor.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetSaleQRCodeData;

import java.util.Map;

/**
 * 功能：获取支付二维码 
 * 
 */
public class GetSaleQRCode extends ProtocolBase {
    /**
     * 内容ID
     */
    private String contentId;
    /**
     * 支付方式
     */
    private String payType;
    private GetSaleQRCodeData qrCodeData;

    public GetSaleQRCode(Context context, IProtocolConfig config) {
        super(context, config);
        this.qrCodeData = new GetSaleQRCodeData();
    }

    public GetSaleQRCode setContentId(String contentId) {
        this.contentId = contentId;
        return this;
    }

    public GetSaleQRCode setPayType(String payType) {
        this.payType = payType;
        return this;
    }

    @Override
    protected String getProtocolName() {
        return "GetSaleQRCode";
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        // Neither field has a default, so either one left unset is sent as null under its key.
        params.put("contentid", contentId);
        params.put("pay_type", payType);
    }

    @Override
    public IModel getModel() {
        return qrCodeData;
    }

}
