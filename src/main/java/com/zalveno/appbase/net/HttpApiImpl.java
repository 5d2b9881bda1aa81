/*
 * Blocking HTTP client: callers set headers, form parameters or a raw body, then get or post runs
 * one request on the calling thread. post sends the raw body when one is set, otherwise the
 * URL-encoded parameters; get sends neither. Both go through request, which applies 10-second
 * connect and read timeouts and reads the whole reply as UTF-8. Any IOException or non-2xx status
 * becomes an empty string, so an empty reply and a failure look alike.
 */
package com.zalveno.appbase.net;

import com.zalveno.appbase.utils.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plain HttpURLConnection client for the net/ path. get/post return the reply body, or "" when
 * the request failed or the status was not 2xx.
 */
public class HttpApiImpl {
	private static final int TIMEOUT_MS = 10000;

	private Map<String, String> headers = new HashMap<String, String>();
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private String body;

	public void setHeaders(Map<String, String> headers) {
		// Null resets to no headers; otherwise the caller's map is kept by reference and read at
		// request time.
		this.headers = headers == null ? new HashMap<String, String>() : headers;
	}

	public void addParam(String key, String value) {
		// Null values become empty strings so encodeParams never encodes null; a repeated key
		// keeps its last value.
		params.put(key, value == null ? "" : value);
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String get(String url) {
		return request("GET", url, null);
	}

	public String post(String url) {
		byte[] data;
		try {
			data = (body != null ? body : encodeParams()).getBytes("UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
		return request("POST", url, data);
	}

	private String encodeParams() throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0)
				sb.append('&');
			// For example, {q="a b", n="1"} encodes as q=a+b&n=1, in insertion order because
			// params is a LinkedHashMap.
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	private String request(String method, String url, byte[] data) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			for (Map.Entry<String, String> e : headers.entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			if (data != null) {
				// Writing to getOutputStream requires doOutput to be set first.
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(data);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status outside 200–299, such as a redirect that was not followed or an error,
			// counts as failure and is only logged.
			if (code < 200 || code >= 300) {
				Log.w("HttpApiImpl", method + " " + url + " -> " + code);
				return "";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int n;
			while ((n = in.read(b)) > 0) {
				buf.write(b, 0, n);
			}
			in.close();
			return buf.toString("UTF-8");
		} catch (IOException e) {
			Log.w("HttpApiImpl", method + " " + url + ": " + e.getMessage());
			return "";
		} finally {
			if (conn != null) {
				// disconnect runs on every path, including the early returns.
				conn.disconnect();
			}
		}
	}
}
