/*
 * Request for play URLs. Callers set a base URL and up to three identifiers through chained
 * setters, and getApiUrl builds the query from them on each call. The response model is a
 * FreePlayUrlData, form params, raw body and extra headers are all null, and the request type is
 * 2.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.wasuplayer.model.FreePlayUrlData;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class FreePlayUrlProtocol extends Protocol{

    private String baseUrl;
    private String playerId;
    private String videoId;
    private String classId;

    private FreePlayUrlData data = new FreePlayUrlData();

    // Appends the non-empty query parameters to the base URL
    private String buildUrl(){
        // Each non-empty parameter is URL-encoded as name=value followed by '&'; a null or empty
        // value is left out entirely.
        StringBuilder sb = new StringBuilder();
        try {
            if (!TextUtils.isEmpty(playerId)) {
                sb.append(URLEncoder.encode("playerId", "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(playerId, "UTF-8"))
                .append('&');
            }
            if (!TextUtils.isEmpty(videoId)) {
                sb.append(URLEncoder.encode("videoId", "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(videoId, "UTF-8"))
                .append('&');
            }
            if (!TextUtils.isEmpty(classId)) {
                sb.append(URLEncoder.encode("classId", "UTF-8"))
                .append('=')
                .append(URLEncoder.encode(classId, "UTF-8"))
                .append('&');
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (sb.length() > 0) {
            // The query is appended to a copy; baseUrl stays as set, so repeated calls agree.
            sb.setLength(sb.length() - 1);
            // Example: baseUrl "/p", playerId "7", videoId "" and classId "c d" give
            // "playerId=7&classId=c+d&", which is trimmed to "/p?playerId=7&classId=c+d". A base
            // that already contains '?' gets '&' instead.
            return baseUrl + (baseUrl.contains("?") ? "&" : "?") + sb.toString();
        }
        // With no parameters set, the base URL is returned unchanged.
        return baseUrl;
    }

    @Override
    public String getApiUrl() {
        return buildUrl();
    }

    @Override
    public Map<String, String> getFormParams() {
        return null;
    }

    @Override
    public byte[] getRawBody() {
        return null;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return null;
    }

    @Override
    public IModel getModel() {
        return data;
    }

    @Override
    public int getRequestType() {
        return 2;
    }

    public FreePlayUrlProtocol(Context context) {
        super(context);
    }

    /**
     * Setters return this so calls can be chained; the values are read only when getApiUrl builds
     * the URL.
     */
    public FreePlayUrlProtocol setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public FreePlayUrlProtocol setPlayerId(String playerId) {
        this.playerId = playerId;
        return this;
    }

    public FreePlayUrlProtocol setVideoId(String videoId) {
        this.videoId = videoId;
        return this;
    }

    public FreePlayUrlProtocol setClassId(String classId) {
        this.classId = classId;
        return this;
    }
}
