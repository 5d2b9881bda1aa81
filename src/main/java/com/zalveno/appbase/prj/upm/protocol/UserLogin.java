/*
 * Login request posted to "/um". It carries the phone, password, device id, tv id and mac. Callers
 * set the phone, password and mac through setters, and the device id arrives through withDeviceId.
 * The reply goes into a UserLoginData model, and the getters let a caller read the credentials
 * back after sending.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.UserLoginData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogin extends ProtocolBase implements IRequreDeviceId {
    private String phone;
    private String password;
    private String deviceId;
    private String mac;
    private UserLoginData data = new UserLoginData();

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/um";
    }

    @Override
    protected String getMsgType() {
        return "1102005";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("phone", phone);
            // The password goes under the "passwd" key. Like the other fields, it is omitted from
            // the body when null.
            jObj.put("passwd", password);
            jObj.put("deviceId", deviceId);
            jObj.put("tvId", config.getTvId());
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
     * Both getters return the values last set, which stay on the instance after the request
     * completes.
     */
    public String getPhone() {
        return phone;
    }

    public String getPassword() {
        return password;
    }

    public UserLogin setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public UserLogin(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    public UserLogin setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public UserLogin setPassword(String password) {
        this.password = password;
        return this;
    }

    public UserLogin setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
