/*
 * Token renewal request posted to "/um". It sends the user key, device id, current token and tv
 * id, and the reply goes into a TokenRenewData model. The three user values start as empty strings
 * and are normally filled through the IRequre* with* methods or the matching setters before
 * sending.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.TokenRenewData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class TokenRenew extends ProtocolBase implements IRequreDeviceId, IRequreToken,
        IRequreUserKey {

    private TokenRenewData data;
    private String userKey;
    private String deviceId;
    private String token;

    /**
     * Starting the fields at empty strings means the body always holds all three keys. Any of them
     * not yet supplied is sent as "" rather than dropped.
     */
    public TokenRenew(Context context, IUpmProtocolConfig config) {
        super(context, config);
        data= new TokenRenewData();
        this.userKey = "";
        this.deviceId = "";
        this.token = "";
    }

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/um";
    }

    @Override
    protected String getMsgType() {
        return "1102016";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("userKey", userKey);
            jObj.put("deviceId", deviceId);
            jObj.put("token", token);
            // Uses the lower-case "tvid" key, as ResourcesOnDemand does.
            jObj.put("tvid",config.getTvId());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IModel getModel() {
        return data;
    }

    public TokenRenew setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public TokenRenew setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public TokenRenew setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public IProtocol withToken(String token) {
        return setToken(token);
    }

}
