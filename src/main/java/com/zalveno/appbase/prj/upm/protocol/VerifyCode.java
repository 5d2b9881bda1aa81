/*
 * Request posted to "/um" that sends a phone number, device id, tv id and a numeric type, with the
 * reply held in a VerifyCodeData model. The device id arrives through withDeviceId, and setPhone
 * and setType fill the rest before sending.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.VerifyCodeData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyCode extends ProtocolBase implements IRequreDeviceId {

    private String phone;
    private String deviceId;
    /**
     * Defaults to 0 and is always sent as a JSON number, even when setType is never called.
     */
    private int type = 0;

    private VerifyCodeData data = new VerifyCodeData();

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/um";
    }

    @Override
    protected String getMsgType() {
        return "1101003";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            // A null phone or device id is dropped from the body, while type is always present.
            jObj.put("phone", phone);
            jObj.put("deviceId", deviceId);
            jObj.put("tvId", config.getTvId());
            jObj.put("type",type);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IModel getModel() {
        return this.data;
    }

    public VerifyCode setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public VerifyCode(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    public VerifyCode setPhone(String phone) {
        this.phone = phone;
        return this;
    }

    public VerifyCode setType(int type) {
        this.type = type;
        return this;
    }
}
