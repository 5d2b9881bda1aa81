/*
 * Card recharge request posted to the server's "/pay" path through the ProtocolBase body,
 * encryption and header flow. Callers set the card, phone, psw and change values with chained
 * setters, and the IRequre* with* methods inject the user key, token and device id. The reply is
 * held in a RechargeCardData model.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.RechargeCardData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargeCard extends ProtocolBase implements IRequreDeviceId,
        IRequreToken, IRequreUserKey {
    private RechargeCardData data = new RechargeCardData();
    private String phone;
    private String cardNo;
    private String psw;
    private String deviceId;
    private String token;
    private String userKey;
    private String changePs;

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/pay";
    }

    @Override
    protected String getMsgType() {
        return "1103005";
    }

    /**
     * This request sends the user key under the lower-case "userkey" and the device under "tvId".
     * Fields never set are null, and org.json's put with a null value removes the key, so they are
     * left out of the body.
     */
    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("userkey", userKey);
            jObj.put("phone", phone);
            jObj.put("cardNo", cardNo);
            jObj.put("psw", psw);
            jObj.put("token", token);
            jObj.put("tvId", config.getTvId());
            jObj.put("deviceId", deviceId);
            jObj.put("changePs", changePs);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IModel getModel() {
        return data;
    }

    public RechargeCard setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    /**
     * Each with* method meets its IRequre* interface by delegating to the typed setter and returns
     * the same instance.
     */
    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }

    public RechargeCard setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public IProtocol withToken(String token) {
        return setToken(token);
    }

    public RechargeCard setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public RechargeCard(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    public RechargeCard setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public RechargeCard setCardNo(String cardNo) {
        this.cardNo = cardNo;
        return this;
    }

    public RechargeCard setPsw(String psw) {
        this.psw = psw;
        return this;
    }

    /**
     * Stored as given and sent under "changePs". Leaving it null omits the key from the body.
     */
    public RechargeCard setChangePs(String changePs) {
        this.changePs = changePs;
        return this;
    }
}
