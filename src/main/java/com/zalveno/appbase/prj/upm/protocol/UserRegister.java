/*
 * New-user registration request posted to "/um". It sends the phone, password, verify code, mac,
 * device id and tv id, all set through chained setters or withDeviceId before ProtocolBase builds
 * and possibly encrypts the body. The reply goes into a UserRegisterData model, and the phone and
 * password can be read back from the instance afterwards.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.UserRegisterData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRegister extends ProtocolBase implements IRequreDeviceId{

    private String phone;
    private String password;
    private String deviceId;
    private String verifyCode;
    private String mac;

    private UserRegisterData data = new UserRegisterData();

    @Override
    public String getApiUrl() {
        return config.getServerUrl()
                + "/um";
    }

    @Override
    protected String getMsgType() {
        return "1101004";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("phone", phone);
            jObj.put("tvId", config.getTvId());
            jObj.put("deviceId", deviceId);
            // Sent as "passwd", matching UserLogin. Any field left null here is dropped from the
            // JSON body.
            jObj.put("passwd", password);
            jObj.put("verifyCode", verifyCode);
            jObj.put("mac",mac);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IModel getModel() {
        return this.data;
    }

    /**
     * Returns the values last set, so a caller can reuse them after a successful registration
     * reply.
     */
    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public UserRegister setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public UserRegister(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    public UserRegister setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserRegister setPassword(String password) {
        this.password = password;
        return this;
    }

    public UserRegister setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    public UserRegister setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
