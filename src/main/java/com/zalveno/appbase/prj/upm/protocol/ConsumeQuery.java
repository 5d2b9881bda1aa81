/*
 * Builds a request for "/pay" with message type 1103004 that sends a start and end time, card
 * number, page number and pay type, together with device id, user key and token. The three
 * credentials may come through the injection interfaces, each forwarding to its setter; the other
 * values come only from chained setters. The reply is kept in ConsumeQueryData.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.ConsumeQueryData;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeQuery extends ProtocolBase implements IRequreDeviceId, IRequreUserKey, IRequreToken {
    private String deviceId;
    private String token;
    private String userKey;
    /**
     * The two times are longs that default to 0 and are always sent as JSON numbers.
     */
    private long startTime;
    private long endTime;
    private String cardNo;
    /**
     * pageNo and payType are ints that default to 0 and are always present in the body.
     */
    private int pageNo;
    private int payType;
    private ConsumeQueryData queryData = new ConsumeQueryData();

    public ConsumeQuery(Context context, IUpmProtocolConfig config) {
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
        return "1103004";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // Numeric fields always appear, so a query with no range set goes out with startTime 0 and
        // endTime 0; null strings such as an unset cardNo are omitted.
        try {
            body.put("deviceId", deviceId);
            body.put("userKey", userKey);
            body.put("token", token);
            body.put("startTime", startTime);
            body.put("endTime", endTime);
            body.put("cardNo", cardNo);
            body.put("pageNo", pageNo);
            body.put("payType", payType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.queryData;
    }

    public ConsumeQuery setDeviceId(String deviceId) {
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

    public ConsumeQuery setUserKey(String userKey) {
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

    public ConsumeQuery setToken(String token) {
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

    /**
     * No check relates startTime to endTime; whatever pair is set is sent as given.
     */
    public ConsumeQuery setStartTime(long startTime) {
        this.startTime = startTime;
        return this;
    }

    public ConsumeQuery setEndTime(long endTime) {
        this.endTime = endTime;
        return this;
    }

    public ConsumeQuery setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public ConsumeQuery setPageNo(int pageNo) {
        this.pageNo = pageNo;
        return this;
    }

    public ConsumeQuery setPayType(int payType) {
        this.payType = payType;
        return this;
    }
}
