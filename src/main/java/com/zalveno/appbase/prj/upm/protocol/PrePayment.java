/*
 * Builds a request for "/p" whose message type and id key depend on optType. "GodBuy" selects
 * 1104021 and sends planOrResourceId as resourceId; any other value, null included, selects
 * 1104019 and sends it as planBizId. The body also carries channel, device id, user key, token,
 * resource name, price, optType and the config's tvId and siteId. Credentials may come through the
 * three injection interfaces, the rest from chained setters, and the reply sits in PrePaymentData.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.PrePaymentData;

import org.json.JSONException;
import org.json.JSONObject;

public class PrePayment extends ProtocolBase implements IRequreDeviceId, IRequreUserKey, IRequreToken {
    private String deviceId;
    private String userKey;
    private int channel;
    private String token;
    private String planOrResourceId;
    private String resourceName;
    /**
     * An int, so it defaults to 0 and is always sent as a JSON number.
     */
    private int price;
    private String optType;
    private PrePaymentData prePaymentData = new PrePaymentData();

    public PrePayment(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    /**
     * Calls equals on the literal, so a null optType returns false instead of throwing; the match
     * is case-sensitive, so "godbuy" does not count.
     */
    private boolean isGodBuy() {
        return "GodBuy".equals(optType);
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
        // Decided from optType at call time, so optType must be set before the message type is
        // read; e.g. setOptType("GodBuy") gives 1104021, and any other value gives 1104019.
        if (isGodBuy()) {
            return "1104021";
        } else {
            return "1104019";
        }
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        try {
            body.put("channel", channel);
            body.put("deviceId", deviceId);
            body.put("userKey", userKey);
            body.put("token", token);
            // Uses the same isGodBuy test as getMsgType, so for a given optType the message type
            // and the id key always match.
            if (isGodBuy()) {
                body.put("resourceId", planOrResourceId);
            } else {
                body.put("planBizId", planOrResourceId);
            }
            body.put("resourceName", resourceName);
            body.put("price", price);
            // optType is sent as well; a null optType is dropped here by put even though it chose
            // the planBizId branch above.
            body.put("optType", optType);
            body.put("tvId", config.getTvId());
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
        return this.prePaymentData;
    }

    public PrePayment setDeviceId(String deviceId) {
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

    public PrePayment setUserKey(String userKey) {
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

    public PrePayment setToken(String token) {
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

    public PrePayment setChannel(int channel) {
        this.channel = channel;
        return this;
    }

    /**
     * One value serves both branches; the key it is sent under is chosen from optType at fill
     * time, so the order of the setter calls does not matter.
     */
    public PrePayment setPlanOrResourceId(String planOrResourceId) {
        this.planOrResourceId = planOrResourceId;
        return this;
    }

    public PrePayment setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public PrePayment setPrice(int price) {
        this.price = price;
        return this;
    }

    public PrePayment setOptType(String optType) {
        this.optType = optType;
        return this;
    }
}
