/*
 * Volley HTTP stack that runs each request through OkHttp. executeRequest builds a new client
 * whose connect, read and write timeouts all equal the request's current timeout, which comes from
 * its retry policy. It copies headers from the request and then the extra headers from Volley,
 * sets the method and body with applyMethod, and runs the call in a blocking way on the calling
 * Volley thread. The OkHttp response headers, status and body stream are then wrapped in Volley's
 * HttpResponse.
 */
package com.zalveno.appbase.volley;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.toolbox.BaseHttpStack;
import com.android.volley.toolbox.HttpResponse;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class OkHttp3Stack extends BaseHttpStack {

    public class TrustAllCerts implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, new TrustManager[] {new TrustAllCerts()}, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }
        return null;
    }

    /**
     * A null body is passed on as null; OkHttp requires a body for POST, PUT and PATCH, so the
     * builder rejects it for those methods.
     */
    private static RequestBody createRequestBody(Request r) throws AuthFailureError {
        final byte[] body = r.getBody();
        if (body == null) {
            return null;
        } else {
            return RequestBody.create(MediaType.parse(r.getBodyContentType()), body);
        }
    }

    private static void applyMethod(okhttp3.Request.Builder builder, Request<?> request) throws AuthFailureError {
        RequestBody body = null;
        // AppBaseReq subclasses only ever return GET or POST here.
        switch (request.getMethod()) {
            // The legacy code posts only when a body exists; without one it returns early and the
            // builder keeps OkHttp's default GET.
            case Request.Method.DEPRECATED_GET_OR_POST:
                final byte[] contnet = request.getBody();
                if (contnet == null) {
                    return;
                }
                body = RequestBody.create(MediaType.parse(request.getBodyContentType()), contnet);
                builder.post(body);
                return;
            case Request.Method.GET:
                builder.get();
                return;
            case Request.Method.PATCH:
                body = createRequestBody(request);
                builder.patch(body);
                return;
            case Request.Method.DELETE:
                builder.delete();
                return;
            case Request.Method.POST:
                body = createRequestBody(request);
                builder.post(body);
                return;
            case Request.Method.PUT:
                body = createRequestBody(request);
                builder.put(body);
                return;
            case Request.Method.HEAD:
                builder.head();
                return;
            case Request.Method.OPTIONS:
                builder.method("OPTIONS", null);
                return;
            case Request.Method.TRACE:
                builder.method("TRACE", null);
                return;
            default:
                // Any method code outside Volley's known set stops the request before any network
                // I/O.
                throw new IllegalStateException("Unknown method type.");
        }
    }

    @Override
    public HttpResponse executeRequest(Request<?> request, Map<String, String> map) throws IOException, AuthFailureError {

        // A fresh client per call lets each attempt use the timeout its retry policy gives it; no
        // client state is kept between calls.
        final OkHttpClient.Builder client = new OkHttpClient.Builder();
        final int timeoutMs = request.getTimeoutMs();
        client.connectTimeout(timeoutMs, TimeUnit.MILLISECONDS).readTimeout(timeoutMs, TimeUnit.MILLISECONDS)
            .writeTimeout(timeoutMs, TimeUnit.MILLISECONDS);

        final okhttp3.Request.Builder okHttpRequestBuilder = new okhttp3.Request.Builder();
        okHttpRequestBuilder.url(request.getUrl());

        // addHeader appends rather than replaces, so a name present in both this map and the next
        // is sent twice.
        Map<String, String> headers = request.getHeaders();
        for (final Map.Entry<String, String> header : headers.entrySet()) {
            okHttpRequestBuilder.addHeader(header.getKey(), header.getValue());
        }

        // This map holds the extra headers that BasicNetwork adds for the attempt, such as cache
        // validation headers.
        for (final Map.Entry<String, String> header : map.entrySet()) {
            okHttpRequestBuilder.addHeader(header.getKey(), header.getValue());
        }

        applyMethod(okHttpRequestBuilder, request);

        final Call okhttp3Call = client.build().newCall(okHttpRequestBuilder.build());
        // Blocks the Volley network thread; an IOException goes back to BasicNetwork, which asks
        // the retry policy whether to try again.
        final Response response = okhttp3Call.execute();
        final List<Header> responseHeaders = new ArrayList<Header>();

        final Headers okhttp3Headers = response.headers();
        for (int headerIndex = 0, headerCount = okhttp3Headers.size(); headerIndex < headerCount; headerIndex++) {
            String key = okhttp3Headers.name(headerIndex);
            String value = okhttp3Headers.value(headerIndex);
            // Headers with an empty name are dropped.
            if (!TextUtils.isEmpty(key)) {
                responseHeaders.add(new Header(key, value));
            }
        }

        int resContentLength = 0;
        InputStream resContent = null;
        final ResponseBody body = response.body();
        if (body != null) {
            // contentLength is -1 when the length is unknown, and that value is passed on
            // unchanged.
            resContentLength = (int) body.contentLength();
            // The stream is left open, and reading and closing it falls to the consumer of the
            // HttpResponse.
            resContent = body.byteStream();
        }

        // Error statuses are returned as normal responses; BasicNetwork decides how to treat them.
        return new HttpResponse(response.code(), responseHeaders, resContentLength, resContent);
    }

}
