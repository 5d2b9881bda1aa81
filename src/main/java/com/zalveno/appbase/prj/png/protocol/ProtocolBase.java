/*
 * Shared base for the package's JSON protocols. Each request is a plain GET with no form params,
 * raw body or extra headers. handleResponse parses the response text as a JSONObject and hands it
 * to the subclass's parseData, and isSuccess reports only whether that JSON parse succeeded.
 */
package com.zalveno.appbase.prj.png.protocol;

import android.content.Context;

import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {
	private boolean parsed;

	protected ProtocolBase(Context context) {
		super(context);
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public byte[] getRawBody() {
		return null;
	}

	@Override
	public Map<String, String> getExtraHeaders() {
		return null;
	}

	protected abstract void parseData(JSONObject json);

	@Override
	public void handleResponse(String responseData) {
		// Resetting first means a failed parse on a reused instance does not keep an earlier
		// success; a JSONException leaves it false and skips parseData.
		parsed = false;
		try {
			JSONObject json = new JSONObject(responseData);
			if (json != null)
				parsed = true;
			parseData(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean isSuccess() {
		return parsed;
	}

	@Override
	public int getRequestType() {
		return 0;
	}
	
	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.GET;
	}
}
