/*
 * Pulls the download address out of a GetAppDownloadUrl reply once the base envelope check passes;
 * getUrl gives an empty string until then, or when the body has no "url".
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * GetAppDownloadUrl reply: body {"url"}.
 */
public class GetAppDownloadUrlData extends ModelBase {
	private String url = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		url = body.optString("url");
		return true;
	}

	public String getUrl() {
		return url;
	}
}
