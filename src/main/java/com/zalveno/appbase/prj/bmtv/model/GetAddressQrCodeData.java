/*
 * Reply model for the address QR code: after the envelope check it copies path and token from
 * response.body, each an empty string when absent, and exposes them read-only.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * GetAddressQrCode reply: body {"path", "token"}: where the phone enters the address, and the token that ties it to this TV.
 */
public class GetAddressQrCodeData extends ModelBase {
	private String path = "";
	private String token = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		path = body.optString("path");
		token = body.optString("token");
		return true;
	}

	public String getPath() {
		return path;
	}

	public String getToken() {
		return token;
	}
}
