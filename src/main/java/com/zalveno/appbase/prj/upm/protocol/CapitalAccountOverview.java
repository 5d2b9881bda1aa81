/*
 * Builds a request for "/pay" with message type 1103003 whose body holds the phone, user key,
 * token and device id and nothing from the config. It implements all three injection interfaces,
 * each forwarding to its setter and returning this same instance. A caller can therefore supply
 * device id, user key and token without knowing the concrete class, then set the phone directly.
 * The reply is parsed into one CapitalAccountOverviewData instance.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.CapitalAccountOverviewData;

import org.json.JSONException;
import org.json.JSONObject;

public class CapitalAccountOverview extends ProtocolBase implements IRequreDeviceId, IRequreUserKey, IRequreToken {
    private String phone;
    private String userKey;
    private String deviceId;
    private String token;
    private CapitalAccountOverviewData overviewData = new CapitalAccountOverviewData();

    public CapitalAccountOverview(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    /**
     * 指定服务器地址
     *
     * @return 服务器地址
     */
    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/pay";
    }

    /**
     * 返回消息类型
     *
     * @return 消息类型
     */
    @Override
    protected String getMsgType() {
        return "1103003";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // Every body value comes from a field here; any field still null is omitted by
        // JSONObject.put instead of being sent as null.
        try {
            body.put("phone", phone);
            body.put("userKey", userKey);
            body.put("token", token);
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
        return this.overviewData;
    }

    public CapitalAccountOverview setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    /**
     * Forwards to setDeviceId and returns this instance as the IProtocol.
     */
    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public CapitalAccountOverview setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Forwards to setUserKey and returns this instance.
     */
    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public CapitalAccountOverview setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Forwards to setToken and returns this instance.
     */
    @Override
    public IProtocol withToken(String token) {
        return setToken(token);
    }

    public CapitalAccountOverview setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
