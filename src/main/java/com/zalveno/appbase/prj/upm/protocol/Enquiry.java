/*
 * Builds a request for "/p" with message type 1104011 that names a resource by id and name,
 * together with phone, device id, user key, token and the config's siteId and tv id. OrderType
 * maps an order kind to the integer the body carries. The credentials may be injected through the
 * three interfaces, while the resource details and order type come from chained setters. The reply
 * is kept in EnquiryData.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.EnquiryData;

import org.json.JSONException;
import org.json.JSONObject;

public class Enquiry extends ProtocolBase implements IRequreDeviceId, IRequreUserKey, IRequreToken {
    /**
     * Each constant holds a fixed integer that getValue returns: ONLINE gives 0, DOWNLOAD 1 and
     * UNKNOWN -1.
     */
    public enum OrderType {
        ONLINE(0),
        DOWNLOAD(1),
        UNKNOWN(-1);

        private int value;

        OrderType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String deviceId;
    private String resourceId;
    private String resourceName;
    private String userKey;
    private String phone;
    private String token;
    /**
     * orderType starts as null.
     */
    private OrderType orderType;
    private EnquiryData enquiryData = new EnquiryData();

    public Enquiry(Context context, IUpmProtocolConfig config) {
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
        return "1104011";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // String fields that are still null are dropped by JSONObject.put, so only the values
        // actually set are sent.
        try {
            body.put("siteId", config.getSiteId());
            body.put("resourceId", resourceId);
            body.put("resourceName", resourceName);
            body.put("userKey", userKey);
            body.put("phone", phone);
            body.put("deviceId", deviceId);
            body.put("token", token);
            // orderType is sent only when it has been set.
            if (orderType != null) {
                // For example setOrderType(OrderType.DOWNLOAD) puts orderType 1; UNKNOWN is still
                // sent, as -1, rather than being left out.
                body.put("orderType", orderType.getValue());
            }
            body.put("tvid", config.getTvId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.enquiryData;
    }

    public Enquiry setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    /**
     * Forwards to setDeviceId and returns this instance.
     */
    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public Enquiry setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Forwards to setUserKey and returns this instance.
     */
    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public Enquiry setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * Forwards to setToken and returns this instance.
     */
    @Override
    public IProtocol withToken(String token) {
        return setToken(token);
    }

    public Enquiry setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public Enquiry setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public Enquiry setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    /**
     * Passing null clears an earlier choice, so the orderType key is left out of the body again.
     */
    public Enquiry setOrderType(OrderType orderType) {
        this.orderType = orderType;
        return this;
    }
}
