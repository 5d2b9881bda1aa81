/*
 * Builds the form for every bmtv request and a cache key that tells requests apart. getFormParams
 * lays down the common fields first and then calls the subclass's buildParams, so a subclass that
 * puts the same key replaces the common value. The stored token and user id are read afresh on
 * each call. getCacheTtl and getApiUrl forward to getExpireTime and the config, so a subclass
 * changes caching by overriding getExpireTime alone.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.bmtv.model.ModelBase;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of the bmtv protocols: an HTTP POST (form encoded) to the config's server URL carrying
 * "action" (the protocol name), "tvid", "token" and "userid" plus what buildParams fills. The
 * reply envelope is read by {@link ModelBase}.
 */
public abstract class ProtocolBase extends Protocol {
	/**
	 * Shared preferences where the sign-in chain keeps the token and user id it was given.
	 */
	static final String PREFS = "bmtv";

	private IProtocolConfig config;

	public ProtocolBase(Context context, IProtocolConfig config) {
		super(context);
		this.config = config;
	}

	protected ProtocolBase(Context context) {
		this(context, null);
	}

	public IProtocolConfig getConfig() {
		return config;
	}

	protected abstract String getProtocolName();

	protected abstract void buildParams(Map<String, String> params);

	/**
	 * Cache lifetime; -1 (the default) keeps the reply out of the cache.
	 */
	public long getExpireTime() {
		return -1;
	}

	@Override
	public long getCacheTtl() {
		return getExpireTime();
	}

	public ProtocolBase setUseCache(boolean useCache) {
		setCacheEnabled(useCache);
		return this;
	}

	static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	@Override
	public String getApiUrl() {
		// With no config there is no URL to post to, and the form has no tvid.
		return config == null ? null : config.getServerUrl();
	}

	@Override
	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.POST;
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
	public Map<String, String> getFormParams() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", getProtocolName());
		if (config != null) {
			params.put("tvid", config.getTvId());
		}
		Context context = getContext();
		if (context != null) {
			// Sent once the sign-in chain has been given them.
			String token = TVGetToken.getToken(context);
			// An empty token or user id is left out entirely rather than sent as an empty key.
			if (!TextUtils.isEmpty(token)) {
				params.put("token", token);
			}
			String userId = TVGetToken.getUserId(context);
			if (!TextUtils.isEmpty(userId)) {
				params.put("userid", userId);
			}
		}
		buildParams(params);
		// Unset values go as empty strings, so the server still gets every key.
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (e.getValue() == null) {
				e.setValue("");
			}
		}
		return params;
	}

	/**
	 * Every request goes to the same URL, so the cache key also holds the form fields.
	 */
	@Override
	public String getCacheKey() {
		StringBuilder key = new StringBuilder(String.valueOf(getUrl()));
		// A TreeMap orders the fields by key, so the same fields give the same key whatever order
		// the HashMap holds them in. The first field gets "?" unless the URL already has one:
		// ".../action.do" with action X and tvid T gives ".../action.do?action=X&tvid=T". A null
		// URL starts the key with "null".
		for (Map.Entry<String, String> e : new TreeMap<String, String>(getFormParams()).entrySet()) {
			key.append(key.indexOf("?") < 0 ? '?' : '&').append(e.getKey()).append('=').append(e.getValue());
		}
		return key.toString();
	}
}
