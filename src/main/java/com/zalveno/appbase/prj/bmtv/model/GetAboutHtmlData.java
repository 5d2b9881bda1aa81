/*
 * Reply model holding the about-page HTML taken from response.body.html after the envelope check,
 * or an empty string when the field is missing.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * GetAboutHtml reply: body {"html"}, the about page fragment.
 */
public class GetAboutHtmlData extends ModelBase {
	private String html = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		html = body.optString("html");
		return true;
	}

	public String getHtml() {
		return html;
	}
}
