/*
 * Asks the server to send a code to one mobile number. No body fields are read from the reply, so
 * the model is a plain ModelBase whose parse succeeds on errorcode 0 with a body present. An unset
 * number is sent as "".
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;

import java.util.Map;

/**
 * 功能：向手机号发送验证码
 */
public class GetVerificationCode extends ProtocolBase {
	private String mobile = "";
	private ModelBase model = new ModelBase();

	public GetVerificationCode(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "GetVerificationCode";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("mobile", mobile);
	}

	@Override
	public IModel getModel() {
		return model;
	}

	public GetVerificationCode setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}
}
