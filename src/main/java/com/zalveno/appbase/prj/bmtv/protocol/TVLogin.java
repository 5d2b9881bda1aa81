/*
 * Sends only the common fields ProtocolBase adds, so the token and user id it carries are whatever
 * TVGetToken last stored. Before that, the request has no token or userid keys.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.TVLoginData;

import java.util.Map;

/**
 * 功能：终端登录（带上注册与取令牌得到的 tvid、token、userid）
 */
public class TVLogin extends ProtocolBase {
	private TVLoginData loginData = new TVLoginData();

	public TVLogin(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "TVLogin";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
	}

	@Override
	public IModel getModel() {
		return loginData;
	}
}
