package com.zalveno.appbase.prj.bmtv.protocol;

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

    /**
     * Built with null; contentId, payType and qrCodeData are not assigned here, so getModel
     * returns null unless they are set by other means.
     */
    protected GetSaleQRCode() {
        super(null);
    }

    @Override
    protected String getProtocolName() {
        return "GetSaleQRCode";
    }

    @Override
    protected void buildParams(Map<String, String> params) {
        params.put("contentid", contentId);
        // The payment key is "pay_type" with an underscore.
        params.put("pay_type", payType);
    }

    @Override
    public IModel getModel() {
        return qrCodeData;
    }

}
