/*
 * Reads the server clock from a GetServerTime reply once ModelBase has accepted the envelope. A
 * missing "servertime" gives 0, and the value stays 0 until a reply parses.
 */
package com.zalveno.appbase.prj.bmtv.model;

import org.json.JSONObject;

/**
 * GetServerTime reply: body {"servertime"} in ms since the epoch.
 */
public class GetServerTimeData extends ModelBase {
	private long serverTime = 0;

	@Override
	public boolean parse(JSONObject jsonObject) {
		if (!super.parse(jsonObject)) {
			return false;
		}
		JSONObject body = jsonObject.optJSONObject("response").optJSONObject("body");
		serverTime = body.optLong("servertime");
		return true;
	}

	public long getServerTime() {
		return serverTime;
	}
}
