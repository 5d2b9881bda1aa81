/*
 * Builds a request for "/p" with message type 1104020 that carries a bizId plus the user key and
 * device id, and keeps the reply in CheckOrderStateData. The device id and user key may come
 * through the injection interfaces, which forward to the setters; bizId comes only through
 * setBizId. No config value enters the body.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.CheckOrderStateData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckOrderState extends ProtocolBase implements IRequreDeviceId, IRequreUserKey {
    private String bizId;
    private String userKey;
    private String deviceId;
    private CheckOrderStateData orderStateData = new CheckOrderStateData();

    public CheckOrderState(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    /**
     * 指定服务器地址
     *
     * @return 服务器地址
     */
    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/p";
    }

    /**
     * 返回消息类型
     *
     * @return 消息类型
     */
    @Override
    protected String getMsgType() {
        return "1104020";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // Each of the three values is a string, and any still null is dropped from the body by
        // JSONObject.put.
        try {
            body.put("bizId", bizId);
            body.put("userKey", userKey);
            body.put("deviceId", deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return orderStateData;
    }

    public CheckOrderState setDeviceId(String deviceId) {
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

    public CheckOrderState setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    /**
     * Forwards to setUserKey and returns this instance.
     */
    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public CheckOrderState setBizId(String bizId) {
        this.bizId = bizId;
        return this;
    }
}
