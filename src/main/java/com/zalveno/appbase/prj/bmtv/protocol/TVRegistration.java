/*
 * Registers the device under its tvid by sending model, manufacturer and SDK level from Build. The
 * reply is parsed into TVRegistrationData, which keeps the signature key for the process.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.os.Build;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.TVRegistrationData;

import java.util.Map;

/**
 * 功能：终端注册（登录链的第一步：注册 → 取令牌 → 登录）
 */
public class TVRegistration extends ProtocolBase {
	private TVRegistrationData registrationData = new TVRegistrationData();

	public TVRegistration(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "TVRegistration";
	}

	/**
	 * Tells the server which device this tvid is.
	 */
	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("model", Build.MODEL);
		params.put("manufacturer", Build.MANUFACTURER);
		// The SDK level goes as decimal text, such as "28".
		params.put("sdk", String.valueOf(Build.VERSION.SDK_INT));
	}

	@Override
	public IModel getModel() {
		return registrationData;
	}
}
