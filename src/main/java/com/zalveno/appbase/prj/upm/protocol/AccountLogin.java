/*
 * Collects login credentials through chained setters and writes them, with the tvId and siteId
 * read from the shared config, into the JSON body of message type 1102015. The body takes whatever
 * the fields hold when fillParams runs, so the setters must be called before then. The reply is
 * parsed into one AccountLoginData instance, created with this object and returned by getModel.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.AccountLoginData;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the account login request for the "/um" endpoint. The device id is set through
 * withDeviceId, the other fields through their setters.
 */
public class AccountLogin extends ProtocolBase implements IRequreDeviceId{
    private String account;
    private int accountType;
    private String passwd;
    private String deviceId;
    private String mac;
    /**
     * A single model instance lives as long as this object; getModel returns this same instance on
     * every call.
     */
    private AccountLoginData loginData = new AccountLoginData();

    public AccountLogin(Context context, IUpmProtocolConfig config) {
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
        return "1102015";
    }

    /**
     * 填充请求消息体
     *
     * @param body 消息体对应的json对象
     */
    @Override
    protected void fillParams(JSONObject body) {
        // JSONObject.put removes the key when the value is null, so a string field whose setter
        // was never called is missing from the body. accountType is an int and is always sent, as
        // 0 if unset.
        try {
            body.put("account", account);
            body.put("accountType", accountType);
            body.put("passwd", passwd);
            body.put("tvId", config.getTvId());
            body.put("deviceId", deviceId);
            body.put("mac", mac);
            body.put("siteId", config.getSiteId());
        } catch (JSONException e) {
            // A JSONException is only printed and does not reach the caller; the body keeps every
            // key put before the failure.
            e.printStackTrace();
        }
    }

    /**
     * @return 各协议相关的数据模型对象
     */
    @Override
    public IModel getModel() {
        return this.loginData;
    }

    /**
     * Each setter returns this so calls chain, e.g. new AccountLogin(ctx,
     * cfg).setAccount(a).setPasswd(p).setMac(m).
     */
    public AccountLogin setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Satisfies IRequreDeviceId by forwarding to setDeviceId, so code that knows only the
     * interface can supply the device id; the returned object is this instance.
     */
    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public AccountLogin setAccount(String account) {
        this.account = account;
        return this;
    }

    public AccountLogin setAccountType(int accountType) {
        this.accountType = accountType;
        return this;
    }

    public AccountLogin setPasswd(String passwd) {
        this.passwd = passwd;
        return this;
    }

    public AccountLogin setMac(String mac) {
        this.mac = mac;
        return this;
    }
}
