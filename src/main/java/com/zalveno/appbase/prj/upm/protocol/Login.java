/*
 * Sends the device id, mac and the config's tvId and siteId to "/um" with message type 1101002,
 * with the encrypt version fixed at "0". After a successful reply it passes the encryptV and
 * public key read from LoginData to saveEncryptV and savePublicKey, using this object's context.
 * deviceId and mac are set through chained setters, or the device id through withDeviceId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.LoginData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取签名加密信息，传入 DeviceId 和 mac
 */
public class Login extends ProtocolBase implements IRequreDeviceId {
    /**
     * Both start as empty strings rather than null, so their keys are always in the body even if
     * the setters are never called; a null would make JSONObject.put drop the key.
     */
    private String deviceId = "";
    private String mac = "";

    private LoginData loginData = new LoginData();

    public Login(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    /**
     * 加密方式
     *
     * @return 加密类型版本
     */
    @Override
    protected String getEncryptVersion() {
        // Overrides the base version with the constant "0"; the config interface describes header
        // V=0 as the plain JSON form.
        return "0";
    }

    /**
     * 指定服务器地址
     *
     * @return 服务器地址
     */
    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/um";
    }

    /**
     * 返回消息类型
     *
     * @return 消息类型
     */
    @Override
    protected String getMsgType() {
        return "1101002";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        try {
            body.put("deviceId", deviceId);
            body.put("tvId", config.getTvId());
            body.put("mac", mac);
            body.put("siteId", config.getSiteId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.loginData;
    }

    @Override
    public void handleResponse(String responseText) {
        // The base handler runs first, and only afterwards are isSuccess and loginData read, so
        // the check below sees the result of this response.
        super.handleResponse(responseText);

        // On failure nothing is saved, so any values stored earlier are left as they were.
        if (isSuccess()) {
            saveEncryptV(getContext(), loginData.getEncryptV());
            savePublicKey(getContext(), loginData.getPublicKey());
        }
    }

    public Login setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Forwards to setDeviceId and returns this instance.
     */
    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public Login setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
