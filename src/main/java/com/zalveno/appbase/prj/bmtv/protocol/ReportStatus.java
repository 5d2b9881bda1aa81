/*
 * Reports one change in an app's state by content id. The state goes as the enum constant's name,
 * so InstallSucc sends "InstallSucc", and a status never set sends an empty opertype with an empty
 * contentid. The reply carries no body fields, so only the ModelBase envelope check decides
 * success.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.ReportStatusData;

import java.util.Map;

/**
 * 功能：上报应用的下载安装状态
 */
public class ReportStatus extends ProtocolBase {
	private String contentId = "";
	private ReportStatusData.OperType operType = null;
	private ReportStatusData statusData = new ReportStatusData();

	public ReportStatus(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "ReportStatus";
	}

	/**
	 * What happened (operType) to the app with this content id.
	 */
	public ReportStatus setStatus(String contentId, ReportStatusData.OperType operType) {
		this.contentId = contentId;
		this.operType = operType;
		return this;
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		params.put("contentid", contentId);
		params.put("opertype", operType == null ? "" : operType.name());
	}

	@Override
	public IModel getModel() {
		return statusData;
	}
}
