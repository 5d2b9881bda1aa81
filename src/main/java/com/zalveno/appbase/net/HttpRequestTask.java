/*
 * Runs one HTTP request on the HttpAsyncTask pool and hands the outcome to a Parser.Callback when
 * the task finishes. The constructor copies url, body, params and headers from the ParserClient,
 * and uses form-urlencoded/JSON-accept headers when the client gives none. doInBackground2 picks
 * GET or POST by the client's method. Each path first reads the CacheEntity when the client is
 * ICacheable with a positive TTL, and goes to the network only when that read is empty. Results
 * are kept in the responseCode and responseBody fields, which onPostExecute passes to the
 * callback: 200 for a cache hit or non-empty reply, 404 for an empty reply.
 */
package com.zalveno.appbase.net;

import android.text.TextUtils;

import com.zalveno.appbase.cache.CacheEntity;
import com.zalveno.appbase.cache.ICacheable;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 处理网络请求
 *
 */
public class HttpRequestTask extends HttpAsyncTask<Parser.Callback, Object, Parser.Callback> {

	private static final String TAG = "com.zalveno.appbase.net.HttpRequestTask";

	private Parser.ParserClient parserClient;
	private String url;
	private Map<String, String> params;
	private String body;
	private Map<String, String> headers;
	private int responseCode;
	private String responseBody;
	private CacheEntity cacheEntity;
	public static int maxRetries = 3;

	public HttpRequestTask(Parser.ParserClient parserClient) {
		this.parserClient = parserClient;
		this.url = parserClient.getUrl();
		this.body = parserClient.getBody();
		this.params = parserClient.getParams();
		this.headers = parserClient.getHeaders();
		this.cacheEntity = new CacheEntity();

		if (this.headers == null) {
			this.headers = defaultHeaders();
		}
	}

	/**
	 * Joins entries as key=value pairs separated by '&', URL-encoding only the values as UTF-8, in
	 * the map's key iteration order; e.g. {a: "1 2"} gives "a=1+2".
	 */
	private String encodeParams(Map<String, String> params) {
		StringBuffer sb = new StringBuffer();
		for (String key : params.keySet()) {
			String value = params.get(key);
			try {
				sb.append(key).append("=")
						.append(URLEncoder.encode(value, "UTF-8"))
						.append("&");
			} catch (UnsupportedEncodingException e) {
				ThrowableExtension.printStackTrace(e);
			}
		}
		String s = sb.toString();
		// Drops the trailing '&'; an empty map yields "" and the guard avoids substring(0, -1).
		if (s.length() > 0) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	/**
	 * The callback is the task's single parameter; doInBackground2 returns params[0], so this same
	 * callback reaches onPostExecute.
	 */
	public static void start(Parser.ParserClient parserClient,
			Parser.Callback callback) {
		new HttpRequestTask(parserClient).execute(callback);
	}

	private Map<String, String> defaultHeaders() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("Content-Type", "application/x-www-form-urlencoded");
		map.put("Accept", "application/json");
		return map;
	}

	@Override
	protected Parser.Callback doInBackground2(Parser.Callback[] params) {
		switch (parserClient.getHttpMethod()) {
		case POST:
			postWithCache();
			break;
		case GET:
			getWithCache();
			break;
		}
		// The callback passes through unchanged; the request outcome travels in the responseCode
		// and responseBody fields, not in the return value.
		return params[0];
	}

	@Override
	protected void onPostExecute(Parser.Callback callback) {
		// Reads the code and body that the worker thread left in the fields during
		// doInBackground2.
		callback.onResult(responseCode, responseBody);
		super.onPostExecute(callback);
	}

	@Override
	protected void onCancelled() {
		if (getStatus() != HttpAsyncTask.Status.RUNNING) {
			this.cancel(true);
		}
		super.onCancelled();
	}

	/**
	 * Clears the body first so that only this call's cache read decides whether the network is
	 * used; a non-ICacheable client or a TTL of zero or less always fetches.
	 */
	public void getWithCache() {
		responseBody = null;

		if (parserClient instanceof ICacheable) {
			if (0 < ((ICacheable) parserClient).getCacheTtl()) {
				// support cache
				cacheEntity.setCacheable((ICacheable) parserClient);
				responseBody = cacheEntity.load();
			}
		}
		if (TextUtils.isEmpty(responseBody)) {
			get();
		} else {
			// A cache hit is reported as 200 without any network call.
			responseCode = 200;
		}
	}

	public void get() {
		HttpApiImpl core = new HttpApiImpl();
		String responseData;
		core.setHeaders(headers);
		// Reads the params from the client again instead of using the params field copied in the
		// constructor.
		Map<String, String> params = parserClient.getParams();
		String wholeUrl = url;
		if (params != null && params.size() > 0) {
			// Appends with '&' if the URL already has a query; e.g. "/p?x=1" with {a: "b"} becomes
			// "/p?x=1&a=b".
			wholeUrl = wholeUrl
					+ ((wholeUrl.contains("?") ? "&" : "?") + encodeParams(params));
		}
		responseData = core.get(wholeUrl);
		// Any empty or null reply is reported as 404, whatever the server actually returned;
		// Parser.Callback then posts the failure message.
		if (TextUtils.isEmpty(responseData)) {
			responseCode = 404;
		} else {
			responseCode = 200;
			responseBody = responseData;

			// Only non-empty replies are written to the cache, so a failure never replaces a
			// cached body.
			if (parserClient instanceof ICacheable) {
				if (0 < ((ICacheable) parserClient).getCacheTtl()) {
					cacheEntity.setCacheable((ICacheable) parserClient);
					cacheEntity.save(responseData);
				}
			}
		}
	}

	public void postWithCache() {
		responseBody = null;
		if (parserClient instanceof ICacheable) {
			if (0 < ((ICacheable) parserClient).getCacheTtl()) {
				// support cache
				cacheEntity.setCacheable((ICacheable) parserClient);
				responseBody = cacheEntity.load();
			}
		}
		if (TextUtils.isEmpty(responseBody)) {
			post();
		} else {
			responseCode = 200;
		}
	}

	public void post() {
		HttpApiImpl core = new HttpApiImpl();
		String responseData;
		core.setHeaders(headers);
		// Form params are sent only without a body; a null params map sends none.
		if (TextUtils.isEmpty(body)) {
			if (params != null) {
				for (String key : params.keySet()) {
					core.addParam(key, params.get(key));
				}
			}
		} else {
			core.setBody(body);
		}
		// Same result handling as get(): an empty reply is 404, otherwise 200 and the body is
		// cached when a positive TTL allows it.
		responseData = core.post(url);
		if (TextUtils.isEmpty(responseData)) {
			responseCode = 404;
		} else {
			responseCode = 200;
			responseBody = responseData;

			if (parserClient instanceof ICacheable) {
				if (0 < ((ICacheable) parserClient).getCacheTtl()) {
					cacheEntity.setCacheable((ICacheable) parserClient);
					cacheEntity.save(responseData);
				}
			}
		}
	}
}
