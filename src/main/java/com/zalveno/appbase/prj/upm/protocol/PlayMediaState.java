/*
 * Builds a request for "/p" with message type 1104025 that describes a resource by id, name and
 * category, with site, ip, an offset, a price and a type, plus device id, user key and the
 * config's tvId. Device id and user key may be injected through the two interfaces; every other
 * value comes from chained setters. siteId here is the object's own field, not the config value.
 * The reply is held in PlayMediaStateData.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.PlayMediaStateData;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayMediaState extends ProtocolBase implements IRequreDeviceId, IRequreUserKey {
    private String deviceId;
    private String resourceId;
    private String siteId;
    private String ip;
    private int offSet;
    private String resourceName;
    private String userKey;
    private String categoryId;
    /**
     * A double; a NaN or infinite value makes JSONObject.put throw a JSONException.
     */
    private double price;
    private int type;
    private PlayMediaStateData mediaStateData = new PlayMediaStateData();

    public PlayMediaState(Context context, IUpmProtocolConfig config) {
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
        return "1104025";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // Null string fields are omitted by JSONObject.put; the numeric fields are always written.
        try {
            body.put("deviceId", deviceId);
            body.put("resourceId", resourceId);
            body.put("siteId", siteId);
            body.put("ip", ip);
            // offSet is sent as a string, e.g. 30 becomes "30", while price and type go out as
            // JSON numbers.
            body.put("offSet", String.valueOf(offSet));
            // If price is NaN or infinite, put throws and the catch below ends the filling, so
            // resourceName, userKey, type, tvId and categoryId are then missing from the body.
            body.put("price", price);
            body.put("resourceName", resourceName);
            body.put("userKey", userKey);
            body.put("type", type);
            body.put("tvId", config.getTvId());
            body.put("categoryId", categoryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.mediaStateData;
    }

    public PlayMediaState setDeviceId(String deviceId) {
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

    public PlayMediaState setUserKey(String userKey) {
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

    public PlayMediaState setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    /**
     * This field is the only source of siteId in the body; config.getSiteId() is not consulted, so
     * leaving it unset omits the key.
     */
    public PlayMediaState setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }

    public PlayMediaState setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public PlayMediaState setOffSet(int offSet) {
        this.offSet = offSet;
        return this;
    }

    public PlayMediaState setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public PlayMediaState setCategoryId(String categoryId) {
        this.categoryId = categoryId;
        return this;
    }

    public PlayMediaState setPrice(double price) {
        this.price = price;
        return this;
    }

    public PlayMediaState setType(int type) {
        this.type = type;
        return this;
    }
}
