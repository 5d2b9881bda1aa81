/*
 * Password reset request posted to "/um". It carries the phone, a verify code and the new
 * password, along with the device, user key, token and mac. Callers set these through chained
 * setters and the IRequre* with* methods before the ProtocolBase flow builds and sends the body.
 * The reply goes into a ChangePasswordData model.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.ChangePasswordData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends ProtocolBase implements IRequreDeviceId,
        IRequreToken, IRequreUserKey {
    private String deviceId;
    private String userKey;
    private String verifyCode;
    private String phone;
    private String newPassword;
    private String mac;
    private String token;


    private ChangePasswordData data = new ChangePasswordData();

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/um";
    }

    @Override
    protected String getMsgType() {
        return "1101006";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("deviceId",deviceId);
            // This request sends "userKey" in camel case, while RechargeCard sends "userkey". The
            // new password goes under "newPasswd", not under the field's name.
            jObj.put("userKey",userKey);
            jObj.put("verifyCode",verifyCode);
            jObj.put("phone",phone);
            jObj.put("tvId",config.getTvId());
            jObj.put("newPasswd",newPassword);
            jObj.put("mac",mac);
            // A token never given through withToken is null, so the key is dropped from the body.
            jObj.put("token",token);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IModel getModel() {
        return data;
    }

    public ResetPassword setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public ResetPassword setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }


    /**
     * Unlike the other with* methods here, this one sets the field directly, because no typed
     * setToken exists.
     */
    @Override
    public IProtocol withToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Returns the value last set, even after the request has been sent, so a caller can read it
     * back when handling the reply.
     */
    public String getNewPassword() {
        return newPassword;
    }


    public ResetPassword(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    public ResetPassword setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    public ResetPassword setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public ResetPassword setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }

    public ResetPassword setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
