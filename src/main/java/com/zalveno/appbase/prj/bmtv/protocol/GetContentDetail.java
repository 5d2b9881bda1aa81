/*
 * Sends a set of content ids in one request and parses the reply into GetContentDetailData.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;

import java.util.Map;

/**
 * 功能：查询内容详情。"contentids" is the ids joined with commas.
 */
public class GetContentDetail extends ProtocolBase {
	private GetContentDetailData contentDetailData = new GetContentDetailData();
	private String[] contentIds = new String[0];

	public GetContentDetail(Context context, IProtocolConfig config) {
		super(context, config);
	}

	@Override
	protected String getProtocolName() {
		return "GetContentDetail";
	}

	public GetContentDetail setContentIds(String[] contentIds) {
		this.contentIds = contentIds;
		return this;
	}

	@Override
	protected void buildParams(Map<String, String> params) {
		// TextUtils.join puts commas only between ids: {"a","b"} sends "a,b", a single id is sent
		// alone, and the default empty array sends "".
		params.put("contentids", TextUtils.join(",", contentIds));
	}

	@Override
	public IModel getModel() {
		return contentDetailData;
	}
}
