/*
 * Reads the report outcome from the body once ModelBase accepts the envelope. A true parse result
 * only means the server answered; isSuccess carries its verdict and is false when "success" is
 * absent.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * ReportMobileAndContent reply: body {"success", "message"}.
 */
public class ReportMobileAndContentData extends ModelBase {
	private boolean success = false;
	private String message = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		success = body.optBoolean("success");
		message = body.optString("message");
		return true;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
