package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAddressQrCodeData;

import java.util.Map;

/**
 * 功能:获取地址二维码 
 * 
 */
public class GetAddressQrCode extends ProtocolBase {
	/**
	 * 300 * 1000 is 300000, a span of five minutes in milliseconds; getExpireTime adds it to the
	 * current time, so it ends in a point in time like the seven-day overrides elsewhere.
	 */
	private long expireTime = 300*1000;
    private GetAddressQrCodeData model = new GetAddressQrCodeData();
    private String userPhone;

    public GetAddressQrCode(final Context context, IProtocolConfig config) {
        super(context, config);
    }

    @Override
    protected String getProtocolName() {
        return "GetAddressQrCode";
    }

    /**
     * Replaces the default span of 300000.
     */
    public void setExpireTime(long expireTime) {
    	this.expireTime = expireTime;
    }

    @Override
    protected void buildParams(Map<String, String> params){
		params.put("userid",	TVGetToken.getUserId(getContext()));
		params.put("tvid",		getConfig().getTvId());
		params.put("userPhone",	userPhone);
	}

    @Override
    public long getExpireTime() {
        return System.currentTimeMillis() + expireTime;
    }

    @Override
    public IModel getModel() {
        return this.model;
    }

	public GetAddressQrCode setUserPhone(String userPhone) {
		this.userPhone = userPhone;
		return this;
	}

}
