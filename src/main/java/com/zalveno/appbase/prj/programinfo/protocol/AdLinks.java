/*
 * Describes a GET request whose address comes entirely from the caller through setUrl. It sends no
 * form parameters, extra headers or raw body, and getModel always returns the one AdLinksData
 * created with this object.
 */
package com.zalveno.appbase.prj.programinfo.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.programinfo.model.AdLinksData;

import java.util.Map;

public class AdLinks extends Protocol {
	private String url;
	private AdLinksData data = new AdLinksData();


	@Override
	public String getApiUrl() {
		// Null until setUrl is called; the address is returned exactly as given, with no query
		// parameters added.
		return url;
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

	public AdLinks(Context context) {
		super(context);
	}

	/** The ad links address the caller was given. */
	public AdLinks setUrl(String url) {
		this.url = url;
		return this;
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
