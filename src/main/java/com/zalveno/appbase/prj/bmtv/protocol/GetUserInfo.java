/*
 * Loads the user's information by mobile number. setMobile replaces the empty default, buildParams
 * sends it as mobile, and the reply fills a UserInfoData. getExpireTime returns -1, the marker
 * GetAppDownloadUrl documents as no caching.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.UserInfoData;

import java.util.Map;

/**
 * 功能：获取用户信息
 * 
 */
public class GetUserInfo extends ProtocolBase {

	private String mobile;
	private UserInfoData userInfoData;
	
	public GetUserInfo(Context context, IProtocolConfig config) {
		super(context, config);
		// Starts empty rather than null, so an unset mobile is sent as an empty value.
		this.mobile = "";
		this.userInfoData = new UserInfoData();
	}

	@Override
	protected String getProtocolName() {
		return "GetUserInfo";
	}
	
	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("mobile", mobile);
	}

	@Override
	public IModel getModel() {
		return userInfoData;
	}

    public GetUserInfo setMobile(String mobile) {
        this.mobile = mobile;
        return this;
    }

    @Override
    public long getExpireTime() {
        return -1;
    }

}
