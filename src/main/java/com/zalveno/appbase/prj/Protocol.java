/*
 * Volley-based request, built through AppBaseReq and also ICacheable, that parses its reply into
 * the IModel returned by getModel. send records the start time and enables Volley caching only
 * when caching is on, the URL is non-empty and the TTL is positive. parseNetworkResponse then
 * overrides the cache entry's expiry with getCacheTtl. handleResponse logs the elapsed time,
 * stores the raw reply on a Model and parses it according to getRequestType, recording the outcome
 * for isSuccess. The default TTL is -1, so nothing is cached unless a subclass overrides
 * getCacheTtl.
 */
package com.zalveno.appbase.prj;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.cache.ICacheable;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.volley.AppBaseReq;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public abstract class Protocol extends AppBaseReq implements IProtocol,
		ICacheable {
	private Object tag = null;
	private Context context2 = null;
	private boolean success = false;
	private boolean cacheEnabled = true;
	private long requestTime = 0l;

	public Protocol(Context context) {
		super(context);
		this.context2 = context;
	}

	/**
	 * requestTime is not copied; it stays 0 until the copy's send is called.
	 */
	public Protocol(Protocol other) {
		super(other.context2);
		this.tag = other.tag;
		this.context2 = other.context2;
		this.success = other.success;
		this.cacheEnabled = other.cacheEnabled;
	}

	/**
	 * After release, getContext returns null.
	 */
	public void release() {
		cancel();
		context2 = null;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> ret = super.parseNetworkResponse(response);
		if (null != ret.cacheEntry) {
			// Hard and soft expiry are set to the same value, which leaves Volley no window for
			// serving a stale entry while it refreshes.
			ret.cacheEntry.ttl = getCacheTtl();
			ret.cacheEntry.softTtl = ret.cacheEntry.ttl;
		}
		return ret;
	}

	@Override
	public void send(Handler handler) {
		requestTime = System.currentTimeMillis();
		// For example, caching on with a URL but the default TTL of -1 gives false, so Volley
		// neither stores nor reads a cache entry.
		setShouldCache(cacheEnabled && !TextUtils.isEmpty(getUrl())
				&& 0 < getCacheTtl());
		super.send(handler);
	}

	public Protocol setTag(Object tag) {
		this.tag = tag;
		return this;
	}

	public Object getTag() {
		return tag;
	}

	public void setCacheEnabled(boolean cacheEnabled) {
		this.cacheEnabled = cacheEnabled;
	}

	@Override
	public void handleResponse(String responseString) {
		long timeCost = System.currentTimeMillis() - requestTime;
		com.zalveno.appbase.utils.Log.info(
				"Response",
				String.format("time cost:%dms, %s", timeCost,
						responseString));
		// Reset on every reply, so a missing model or an unparsable body both report failure.
		success = false;
		IModel model = getModel();
		if (null == model) {
			return;
		}
		if (model instanceof Model) {
			((Model) model).setRawResponse(responseString);
		}
		try {
			// Any request type other than 0, 1 or 2 parses nothing and leaves success false.
			switch (getRequestType()) {
			case 0:
				success = model.parseJson(this.parseJson(responseString));
				break;
			case 1:
				success = model.parseXml(this.parseXml(responseString));
				break;
			case 2:
				success = model.parseJsonArray(this
						.parseJsonArray(responseString));
				break;
			}
		} catch (XmlPullParserException e) {
			ThrowableExtension.printStackTrace(e);
			success = false;
		} catch (JSONException e) {
			ThrowableExtension.printStackTrace(e);
			success = false;
		}
	}

	public XMLHelper parseXml(String responseString)
			throws XmlPullParserException {
		return new XMLHelper(responseString);
	}

	public JSONObject parseJson(String responseString) throws JSONException {
		return new JSONObject(responseString);
	}

	public JSONArray parseJsonArray(String responseString) throws JSONException {
		return new JSONArray(responseString);
	}

	@Override
	public boolean isSuccess() {
		return success;
	}

	@Override
	public int getCode() {
		return getStatusCode();
	}

	@Override
	public Context getContext() {
		return context2;
	}

	@Override
	public String getRequestUrl() {
		return getUrl();
	}

	/**
	 * How the reply is parsed: 0 JSON object (default), 1 XML, 2 JSON array.
	 */
	@Override
	public int getRequestType() {
		return 0;
	}

	@Override
	public IModel getData() {
		return getModel();
	}

	/** Same as {@link #send(Handler)}, for callers holding an AppBaseHandler. */
	public void execute(AppBaseHandler handler) {
		send(handler);
	}

	@Override
	public long getCacheTtl() { // -1 不支持缓存，
		return -1;
	}

	public Parser.ParserClient.HttpMethod getHttpMethod() {
		return Parser.ParserClient.HttpMethod.GET;
	}
}
