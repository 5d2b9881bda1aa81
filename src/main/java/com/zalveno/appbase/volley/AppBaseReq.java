/*
 * Base for Volley requests whose URL, method, headers, form fields, raw body and response handling
 * come from subclass overrides. send() clears the last status, resets the shared retry policy,
 * lets an AppBaseHandler track the request and adds it to the single queue from VolleyClient. On
 * success the body is decoded to a String and passed to handleResponse, and then a MSG_RESPONSE
 * message carrying this request goes to the handler. On failure the HTTP status, if any, is kept
 * in statusCode and a MSG_HTTP_FAILED message is sent instead.
 */
package com.zalveno.appbase.volley;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.utils.Log;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class AppBaseReq extends Request {
	private Context context = null;
	private Handler handler = null;
	private AppBaseRetryPolicy retryPolicy;
	/**
	 * -1 means no HTTP status is known yet, for example after a timeout with no response; send()
	 * puts it back to -1.
	 */
	protected int statusCode = -1;

	public AppBaseReq(Context context) {
		// The URL and method given here are never read, because getUrl and getMethod are
		// overridden to ask the subclass on each call.
		super(Method.GET, null, null);
		this.context = context;
		// Multiplier 0 keeps every attempt at 10 s (10000 + 10000 × 0 = 10000). getMaxRetries runs
		// inside this constructor, before subclass fields are set, so an override must not depend
		// on them.
		retryPolicy = new AppBaseRetryPolicy(10 * 1000, getMaxRetries(), 0f);
		setRetryPolicy(retryPolicy);
	}

	/** Retries after the first attempt; read once, in the constructor. */
	public int getMaxRetries() {
		return 3;
	}

	protected int getStatusCode() {
		return statusCode;
	}

	@Override
	public int getMethod() {
		// Anything other than POST, including null, is sent as GET.
		return (Parser.ParserClient.HttpMethod.POST == getHttpMethod()) ? Method.POST : Method.GET;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String str;
		try {
			str = new String(response.data, getParamsEncoding());
		} catch (UnsupportedEncodingException e) {
			// Fallback decodes with the platform default charset.
			str = new String(response.data);
		}
		// Runs on a Volley worker thread; the status must be read only after the handler message
		// arrives.
		statusCode = response.statusCode;
		return Response.success(str, HttpHeaderParser.parseCacheHeaders(response));
	}

	public void send(Handler handler) {
		// One request object may be sent more than once, so the old status and the retry count of
		// the shared policy are cleared first.
		statusCode = -1;
		this.handler = handler;
		retryPolicy.resetRetryCount();
		if (handler instanceof AppBaseHandler) {
			((AppBaseHandler) handler).track(this);
		}
		VolleyClient.getInstance().getRequestQueue(context).add(this);
		Log.d("AppBaseReq", getUrl());
	}

	@Override
	protected void deliverResponse(Object response) {
		// The object is always the String built by parseNetworkResponse.
		handleSuccess((String) response);
	}

	@Override
	public void deliverError(VolleyError error) {
		super.deliverError(error);
		// A null error or a missing handler ends here without a message, so the caller is never
		// told of the failure.
		if (error == null)
			return;
		if (handler == null)
			return;
		if (error.getMessage() != null) {
			Log.d("AppBaseReq", error.getMessage());
		}
		ThrowableExtension.printStackTrace(error);
		if (error.networkResponse != null) {
			// Error statuses such as 404 or 500 are kept; with no response the status stays -1.
			statusCode = error.networkResponse.statusCode;
		}
		Message msg = new Message();
		msg.what = AppBaseHandler.MSG_HTTP_FAILED;
		msg.obj = this;
		handler.sendMessage(msg);
	}

	public abstract String getApiUrl();

	public abstract Parser.ParserClient.HttpMethod getHttpMethod();

	public abstract Map<String, String> getExtraHeaders();

	public abstract Map<String, String> getFormParams();

	public abstract byte[] getRawBody();

	public abstract void handleResponse(String responseContent);

	@Override
	public String getUrl() {
		return getApiUrl();
	}

	@Override
	public Map<String, String> getHeaders() {
		Map<String, String> extraHeaders = getExtraHeaders();
		if (extraHeaders == null) {
			extraHeaders = new HashMap<String, String>();
		}
		// On SDK levels above 13, adds "Connection: close" to the map from getExtraHeaders,
		// replacing any value for that key. A non-numeric SDK string would make parseInt throw.
		if (Build.VERSION.SDK != null && Integer
				.parseInt(Build.VERSION.SDK) > 13)
			extraHeaders.put("Connection", "close");
		return extraHeaders;
	}

	@Override
	protected Map<String, String> getParams() {
		Map<String, String> formParams = getFormParams();
		Log.d("AppBaseReq", formParams);
		return formParams;
	}

	protected void handleSuccess(String responseContent) {
		// handleResponse runs first, so the handler finds the parsed state already in place when
		// it gets the message.
		handleResponse(responseContent);
		if (handler == null)
			return;
		Message msg = new Message();
		msg.what = AppBaseHandler.MSG_RESPONSE;
		msg.obj = this;
		handler.sendMessage(msg);
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] result = getRawBody();
		// With no raw body, Volley encodes the map from getParams (form fields) instead; if that
		// map is null or empty, the body is null.
		return (result != null) ? result : super.getBody();
	}
}
