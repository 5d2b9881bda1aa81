/*
 * Sends a mobile number and the code the user typed, under "mobile" and "code", and parses the
 * verdict into VerifyMobileNumberData. A true parse result only means the server answered; the
 * model's isSuccess says whether the code was accepted. Unset values go out as "", so a missing
 * code still reaches the server as an empty field.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.VerifyMobileNumberData;

import java.util.Map;

/**
 * 功能：校验手机号与验证码
 */
public class VerifyMobileNumber extends ProtocolBase {
	private String mobile = "";
	private String verificationCode = "";
	private VerifyMobileNumberData verifyData = new VerifyMobileNumberData();

	public VerifyMobileNumber(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "VerifyMobileNumber";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("mobile", mobile);
		params.put("code", verificationCode);
	}

	@Override
	public IModel getModel() {
		return verifyData;
	}

	public VerifyMobileNumber setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	public VerifyMobileNumber setVerificationCode(String verificationCode) {
		this.verificationCode = verificationCode;
		return this;
	}
}
