/*
 * Reads the token and user id from a TVGetToken reply once ModelBase accepts the envelope. Missing
 * keys give "", and TVGetToken copies these values out only when the whole reply succeeded.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * TVGetToken reply: body {"token", "userid"}; TVGetToken keeps both for the later requests.
 */
public class TVGetTokenData extends ModelBase {
	private String token = "";
	private String userId = "";

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		token = body.optString("token");
		userId = body.optString("userid");
		return true;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}
}
