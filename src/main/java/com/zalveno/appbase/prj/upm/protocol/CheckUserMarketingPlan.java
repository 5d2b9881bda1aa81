/*
 * Sends the user key, the token and the config's siteId to "/p" with message type 1104015, parsing
 * the reply into CheckUserMarketingPlanData. Both caller values can be injected through
 * IRequreUserKey and IRequreToken, and the class has no other setters, so a fully injected
 * instance needs no further setup.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.CheckUserMarketingPlanData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUserMarketingPlan extends ProtocolBase implements IRequreUserKey, IRequreToken {
    private String userKey;
    private String token;
    private CheckUserMarketingPlanData planData = new CheckUserMarketingPlanData();

    public CheckUserMarketingPlan(Context context, IUpmProtocolConfig config) {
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
        return "1104015";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        try {
            body.put("userKey", userKey);
            body.put("token", token);
            // siteId is read from the config each time the body is filled, not stored on this
            // object; a null result drops the key.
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
        return this.planData;
    }

    public CheckUserMarketingPlan setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    public CheckUserMarketingPlan setToken(String token) {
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

    /**
     * Forwards to setToken and returns this instance.
     */
    @Override
    public IProtocol withToken(String token) {
        return setToken(token);
    }
}
