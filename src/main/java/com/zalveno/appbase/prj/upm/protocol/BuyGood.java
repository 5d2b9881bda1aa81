/*
 * Builds a request for "/pay" under message type 1103002 that carries device id, user key, phone,
 * good key and name, total fee, subject and the config's tvId. The device id and user key can
 * arrive through the IRequreDeviceId and IRequreUserKey hooks, which forward to the matching
 * setters. All other fields come only from chained setters. Values are copied into the body only
 * when fillParams runs, and the reply is kept in the BuyGoodData model owned by this object.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.BuyGoodData;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyGood extends ProtocolBase implements IRequreDeviceId, IRequreUserKey {
    private String deviceId;
    private String userKey;
    private String phone;
    private String goodKey;
    private String goodName;
    /**
     * An int, so it reaches the body as a JSON number, 0 if setTotalFee was never called.
     */
    private int totalFee;
    private String subject;
    private BuyGoodData buyData = new BuyGoodData();

    public BuyGood(Context context, IUpmProtocolConfig config) {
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
        return "1103002";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // Null strings are left out by JSONObject.put; the fee is an int and is always present. No
        // token is sent by this request.
        try {
            body.put("deviceId", deviceId);
            body.put("userKey", userKey);
            body.put("tvId", config.getTvId());
            body.put("phone", phone);
            body.put("totoalFee", totalFee);
            body.put("goodKey", goodKey);
            body.put("goodName", goodName);
            body.put("subject", subject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.buyData;
    }

    public BuyGood setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public BuyGood setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    /**
     * Forwards to setDeviceId and returns this instance, so an injector can set the device id
     * without knowing the concrete class.
     */
    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    /**
     * Forwards to setUserKey in the same way, returning this instance.
     */
    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public BuyGood setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public BuyGood setGoodKey(String goodKey) {
        this.goodKey = goodKey;
        return this;
    }

    public BuyGood setGoodName(String goodName) {
        this.goodName = goodName;
        return this;
    }

    public BuyGood setTotalFee(int totalFee) {
        this.totalFee = totalFee;
        return this;
    }

    public BuyGood setSubject(String subject) {
        this.subject = subject;
        return this;
    }
}
