/*
 * Sends a uid to "/um" under a message type chosen by the caller through setFunctionCode, and
 * parses the reply into CheckLoginStateData. It implements none of the injection interfaces, so
 * uid and the function code must both be set directly before the request is built.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.CheckLoginStateData;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLoginState extends ProtocolBase {
    private String uid;
    private String functionCode;
    private CheckLoginStateData loginStateData = new CheckLoginStateData();

    public CheckLoginState(Context context, IUpmProtocolConfig config) {
        super(context, config);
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
        // Returns the stored functionCode unchanged, so it is null until setFunctionCode has been
        // called.
        return functionCode;
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        try {
            // uid is the only body value; a null uid leaves the body with no keys.
            body.put("uid", uid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.loginStateData;
    }

    /**
     * The two getters expose the caller-set values so they can be read back after the chained
     * setters.
     */
    public String getUid() {
        return uid;
    }

    public String getFunctionCode() {
        return functionCode;
    }

    public CheckLoginState setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public CheckLoginState setFunctionCode(String functionCode) {
        this.functionCode = functionCode;
        return this;
    }
}
