/*
 * Request for a single on-demand resource order, posted to "/p". It carries the price, resource
 * identity, subscription id and optional order type, together with the user, device and token
 * values. These come from chained setters and the IRequre* with* methods, and fillParams turns
 * them into JSON. The reply goes into a ResourcesOnDemandData model.
 */
package com.zalveno.appbase.prj.upm.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.upm.model.ResourcesOnDemandData;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import org.json.JSONException;
import org.json.JSONObject;

public class ResourcesOnDemand extends ProtocolBase implements IRequreDeviceId,
        IRequreToken, IRequreUserKey {

    /**
     * Defaults to 0.0, which is sent as "0.00" when setPrice is never called.
     */
    private double price;
    private String resourceId;
    private String resourceName;
    private String clientSubscribeId;
    private Enquiry.OrderType orderType;
    private String deviceId;
    private String token;
    private String userKey;
    private String phone;

    private ResourcesOnDemandData data = new ResourcesOnDemandData();

    @Override
    public String getApiUrl() {
        return config.getServerUrl() + "/p";
    }

    @Override
    protected String getMsgType() {
        return "1104012";
    }

    @Override
    protected void fillParams(JSONObject jObj) {
        try {
            jObj.put("siteId", config.getSiteId());
            // The price is sent as a string with two decimals, formatted under Locale.US so the
            // separator is always a dot. For example, 9.5 becomes "9.50" and 3.456 becomes "3.46".
            jObj.put("price", String.format(java.util.Locale.US, "%.2f", price));
            jObj.put("resourceId", resourceId);
            jObj.put("resourceName", resourceName);
            jObj.put("clientSubscribeId", clientSubscribeId);
            jObj.put("userKey", userKey);
            jObj.put("phone", phone);
            jObj.put("deviceId", deviceId);
            jObj.put("token",token);
            // The order type is optional, and when it is null the key is left out rather than sent
            // as null.
            if (orderType != null) {
                jObj.put("orderType",orderType.getValue());
            }
            // This request spells the key as the lower-case "tvid", unlike the "tvId" used by most
            // other requests.
            jObj.put("tvid",config.getTvId());
        } catch (JSONException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public IModel getModel() {
        return data;
    }

    public ResourcesOnDemand setUserKey(String userKey) {
        this.userKey = userKey;
        return this;
    }

    @Override
    public IProtocol withUserKey(String userKey) {
        return setUserKey(userKey);
    }


    public ResourcesOnDemand setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public IProtocol withDeviceId(String deviceId) {
        return setDeviceId(deviceId);
    }

    public ResourcesOnDemand setToken(String token) {
        this.token = token;
        return this;
    }

    @Override
    public IProtocol withToken(String token) {
        return setToken(token);
    }

    public ResourcesOnDemand(Context context, IUpmProtocolConfig config) {
        super(context, config);
    }

    public ResourcesOnDemand setPrice(double price) {
        this.price = price;
        return this;
    }

    public ResourcesOnDemand setResourceId(String resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ResourcesOnDemand setResourceName(String resourceName) {
        this.resourceName = resourceName;
        return this;
    }

    public ResourcesOnDemand setClientSubscribeId(String clientSubscribeId) {
        this.clientSubscribeId = clientSubscribeId;
        return this;
    }

    public ResourcesOnDemand setOrderType(Enquiry.OrderType orderType) {
        this.orderType = orderType;
        return this;
    }

    public ResourcesOnDemand setPhone(String phone) {
        this.phone = phone;
        return this;
    }
}
