/*
 * Shared setup for the shcmcc requests: each one POSTs a SOAP 1.2 XML body to the configured
 * server address with no form parameters. Subclasses supply the body and the model.
 */
package com.zalveno.appbase.prj.shcmcc.protocol;

import android.content.Context;

import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;

import java.util.HashMap;
import java.util.Map;

public abstract class ProtocolBase extends Protocol {

	private IShcmccProtocolConfig config;
	@Override
	public String getApiUrl() {
		// The address is read from the config on every call; without a config it is an empty
		// string.
		return config!=null?config.getServerUrl():"";
	}

	@Override
	public Map<String, String> getFormParams() {
		return null;
	}

	@Override
	public Map<String, String> getExtraHeaders() {
		// A new empty map is returned on each call, never null.
		return new HashMap<String, String>();
	}
	
	@Override
	public int getRequestType() {
		return 1;
	}
	
 
	
	@Override
	public String getBodyContentType() {
		return "application/soap+xml; charset=utf-8";
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.POST;
	}

	protected ProtocolBase(Context context, IShcmccProtocolConfig config) {
		super(context);
		this.config = config;
	}
}
