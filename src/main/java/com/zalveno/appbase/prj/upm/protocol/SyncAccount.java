/*
 * Account sync request that extends Protocol directly rather than ProtocolBase, so it has no JSON
 * body, encryption or message headers. All of its values travel in the query string built by
 * getApiUrl, the body is empty, and getExtraHeaders returns null. The reply goes into a
 * SyncAccountData model.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;
import android.net.Uri;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.upm.model.SyncAccountData;

import java.util.Map;

public class SyncAccount extends Protocol {

    private String miToken;
    private String deviceId;
    private String mac;
    private String macKey;

    private SyncAccountData data = new SyncAccountData();
    /**
     * Holds its own reference to the config, because this class does not inherit ProtocolBase's
     * config field.
     */
    private IUpmProtocolConfig config;

    @Override
    public String getApiUrl() {
        // The whole server URL plus a fixed path is set as the encoded path, and each parameter is
        // then appended. toString therefore gives that URL followed by "?mi_token=…&device_id=…",
        // with each value percent-encoded by Uri.Builder.
        String url = config.getServerUrl() + "/activity/xiaomi/syncAccount.do";
        Uri.Builder buidBuilder = new Uri.Builder();
        buidBuilder.encodedPath(url);

        buidBuilder.appendQueryParameter("mi_token", miToken);
        buidBuilder.appendQueryParameter("device_id", deviceId);
        buidBuilder.appendQueryParameter("tv_id",config.getTvId());
        buidBuilder.appendQueryParameter("mac",mac);
        buidBuilder.appendQueryParameter("site_id",config.getSiteId());
        buidBuilder.appendQueryParameter("mac_key",macKey);

        return buidBuilder.toString();
    }

    @Override
    public Map<String, String> getFormParams() {
        return null;
    }

    @Override
    public byte[] getRawBody() {
        // An empty array rather than null, so the request always has a zero-length body.
        return new byte[0];
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return null;
    }

    @Override
    public IModel getModel() {
        return this.data;
    }

    public SyncAccount(Context context, IUpmProtocolConfig config) {
        super(context);
        this.config = config;
    }


    @Override
    public long getCacheTtl() {
        return 0;
    }

    public SyncAccount setMiToken(String miToken) {
        this.miToken = miToken;
        return this;
    }

    public SyncAccount setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public SyncAccount setMac(String mac) {
        this.mac = mac;
        return this;
    }

    public SyncAccount setMacKey(String macKey) {
        this.macKey = macKey;
        return this;
    }
}
