/*
 * Builds a request for "/p" with message type 1104028 whose body holds only siteId and userKey,
 * and parses the reply into CheckADFreeData. The user key may be injected through IRequreUserKey,
 * while siteId can only be set through setSiteId.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.CheckADFreeData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckADFree extends ProtocolBase implements IRequreUserKey {
    private String userKey;
    /**
     * siteId is a field here, not taken from the config.
     */
    private String siteId;
    private CheckADFreeData adData = new CheckADFreeData();

    public CheckADFree(Context context, IUpmProtocolConfig config) {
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
        return "1104028";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // If setSiteId was never called, siteId is null and JSONObject.put leaves the key out;
        // there is no fallback to config.getSiteId().
        try {
            body.put("siteId", siteId);
            body.put("userKey", userKey);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.adData;
    }

    public CheckADFree setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    /**
     * Forwards to setUserKey and returns this instance, the only injection hook this request
     * offers.
     */
    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public CheckADFree setSiteId(String siteId) {
        this.siteId = siteId;
        return this;
    }
}
