/*
 * Sends a verified mobile number with one content id and parses the answer into
 * ReportMobileAndContentData, whose isSuccess holds the server's verdict. Both keys always go out:
 * unset values start as "", and a null from a setter is also sent as "" by ProtocolBase.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ReportMobileAndContentData;

import java.util.Map;

/**
 * 功能：上报已验证的手机号及其关注的内容
 */
public class ReportMobileAndContent extends ProtocolBase {
	private String mobile = "";
	private String contentId = "";
	private ReportMobileAndContentData reportData = new ReportMobileAndContentData();

	public ReportMobileAndContent(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "ReportMobileAndContent";
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("mobile", mobile);
		params.put("contentid", contentId);
	}

	@Override
	public IModel getModel() {
		return reportData;
	}

	public ReportMobileAndContent setMobile(String mobile) {
		this.mobile = mobile;
		return this;
	}

	public ReportMobileAndContent setContentId(String contentId) {
		this.contentId = contentId;
		return this;
	}
}
