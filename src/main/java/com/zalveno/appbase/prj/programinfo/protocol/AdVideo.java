/*
 * Builds a GET request by passing the caller's base address and a parameter map to
 * AdLinksData.buildUrl. The built address is logged each time it is asked for, and getModel always
 * returns the one AdVideoData owned by this object.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;
import com.zalveno.appbase.prj.programinfo.model.AdVideoData;
import com.zalveno.appbase.utils.Log;

import java.util.HashMap;
import java.util.Map;

public class AdVideo extends Protocol {
	private AdVideoData data = new AdVideoData();
	/**
	 * Starts empty rather than null, so getApiUrl hands buildUrl a non-null string even before
	 * setUrl is called.
	 */
	private String url = "";
	private Map<String, String> params = new HashMap<String, String>();

	public AdVideo(Context context) {
		super(context);
		// Added once here and never changed by the code shown, so every request built from this
		// object carries only this one pair.
		params.put("ct", "xml");
	}

	@Override
	public String getApiUrl() {
		String apiUrl = AdLinksData.buildUrl(url, params);
		Log.d("AdVideo", apiUrl);
		return apiUrl;
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public Map<String, String> getExtraHeaders() {
		return null;
	}

	@Override
	public byte[] getRawBody() {
		return null;
	}

	@Override
	public IModel getModel() {
		return data;
	}

	public AdVideo setUrl(String url) {
		this.url = url;
		return this;
	}

	@Override
	public int getRequestType() {
		return 1;
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.GET;
	}

}
