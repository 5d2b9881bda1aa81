/*
 * Device registration request posted to "/um". Callers describe the hardware and the app through
 * chained setters. getEncryptVersion is overridden to return "0", so the request body and the "V"
 * header stay plain even before a public key has been stored. The reply goes into a RegisterData
 * model.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.upm.model.RegisterData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class Register extends ProtocolBase {

    /**
     * String fields default to empty strings rather than null. Every key therefore appears in the
     * JSON body even when its setter was never called.
     */
    private String device = "";
    /**
     * The value -1 is sent when setMemSize is never called.
     */
    private long memSize = -1;
    private String chip = "";
    private String wifiMac = "";
    private String eth0Mac = "";
    private String cpuSerial = "";
    private String androidV = "";
    private String appName = "";
    private String appV = "";
    /**
     * No setter changes this field, so the body always carries "1.0".
     */
    private String sdkV = "1.0";
    private String manufacturer = "";
    private String registerIp = "";
    /**
     * Sent as an empty string unless setReserved supplies a value.
     */
    private String reserved = "";
    /**
     * Sent as a JSON boolean, false by default.
     */
    private boolean login = false;

    private RegisterData data = new RegisterData();

    public Register(Context context, IUpmProtocolConfig config) {
        super(context,config);
    }

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/um";
    }

    @Override
    protected String getMsgType() {
        return "1101001";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("device", device);
            jObj.put("tvId", config.getTvId());
            jObj.put("memSize", memSize);
            jObj.put("chip", chip);
            jObj.put("wifiMac", wifiMac);
            jObj.put("eth0Mac", eth0Mac);
            jObj.put("cpuSerial", cpuSerial);
            jObj.put("androidV", androidV);
            jObj.put("appName", appName);
            jObj.put("appV", appV);
            jObj.put("sdkV", sdkV);
            jObj.put("manufacturer", manufacturer);
            jObj.put("registerIp", registerIp);
            jObj.put("reserved", reserved);
            jObj.put("login", login);
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public Register setDevice(String device) {
        this.device = device;
        return this;
    }


    public Register setChip(String chip) {
        this.chip = chip;
        return this;
    }

    public Register setWifiMac(String wifiMac) {
        this.wifiMac = wifiMac;
        return this;
    }

    public Register setEth0Mac(String eth0Mac) {
        this.eth0Mac = eth0Mac;
        return this;
    }

    public Register setCpuSerial(String cpuSerial) {
        this.cpuSerial = cpuSerial;
        return this;
    }

    public Register setAndroidVersion(String androidV) {
        this.androidV = androidV;
        return this;
    }

    public Register setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public Register setAppVersion(String appV) {
        this.appV = appV;
        return this;
    }

    public Register setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
        return this;
    }

    public Register setRegisterIp(String registerIp) {
        this.registerIp = registerIp;
        return this;
    }

    public Register setMemSize(long memSize) {
        this.memSize = memSize;
        return this;
    }

    /**
     * Forces the plain path for this request: getRawBody skips encryptRsa and the "V" header reads
     * "0". The config switch plays no part here. The reply is still decrypted whenever the
     * server's "V" header is not "0".
     */
    @Override
    protected String getEncryptVersion() {
        return "0";
    }

    @Override
    public IModel getModel() {
        return this.data;
    }

    public Register setReserved(String reserved) {
        this.reserved = reserved;
        return this;
    }

    public Register setLogin(boolean login) {
        this.login = login;
        return this;
    }
}
