/*
 * Shared request setup and reply handling for the pay-side service. Every request is a POST to one
 * endpoint, mapped through HostSettings, with no retries and with form fields type, tvid and
 * userkey that subclasses extend. handleResponse parses the JSON into the subclass's model and
 * sets success from the model's code, which isSuccess then reports.
 */
package com.zalveno.appbase.prj.boss.pay.protocol;

import android.content.Context;

import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.boss.pay.model.ModelBase;
import com.zalveno.appbase.utils.HostSettings;
import com.zalveno.appbase.utils.Log;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol {

	public ProtocolBase(Context context) {
		super(context);
	}
	private final String endpoint = "http://pay.example/ceb_business/Alipay/AlipayBusiness";

	@Override
	public String getApiUrl() {
		return HostSettings.map(getContext(), endpoint);
	}

	@Override
	public Map<String, String> getFormParams() {
		// A new map on every call, so each subclass adds its own fields without touching other
		// requests.
		Map<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		params.put("tvid", tvId);
		params.put("userkey", userKey);
		return params;
	}

	@Override
	public byte[] getRawBody() {
		return null;
	}

	@Override
	public Map<String, String> getExtraHeaders() {
		return null;
	}

	protected abstract void parseJson(JSONObject rootObject);

	@Override
	public void handleResponse(String jsonStr) {

		Log.d("boss.pay", jsonStr);

		// Reset first so that a reply that is not valid JSON leaves the request failed.
		success = false;
		JSONObject rootObject;
		try {
			// Only the model's code decides the outcome: a parsed reply with success 2 fails, and
			// any other code, including a missing one read as -1, succeeds.
			rootObject = new JSONObject(jsonStr);
			// 解析
			parseJson(rootObject);
			// 是否有效
			success = ((ModelBase) (getModel())).isNotFatal();
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
		}

	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	private boolean success = false;

	private String type = "";

	/**
	 * Protected and called by each subclass constructor; the public setters here return
	 * ProtocolBase, so subclass setters must come first in a chain.
	 */
	protected ProtocolBase setType(String type) {
		this.type = type;
		return this;
	}

	private String tvId = "";

	public ProtocolBase setTvId(String tvId) {
		this.tvId = tvId;
		return this;
	}

	private String userKey = "";

	public ProtocolBase setUserKey(String userKey) {
		this.userKey = userKey;
		return this;
	}

	@Override
	public int getMaxRetries() {
		return 0;
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.POST;
	}

}
