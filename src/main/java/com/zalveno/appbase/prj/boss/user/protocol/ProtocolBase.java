/*
 * Shared request setup for the user service. Every call POSTs form parameters to one URL mapped
 * through HostSettings, sends the method name from the subclass, and has no raw body, no extra
 * headers and no retries. handleResponse logs the text, parses it as JSON, passes it to the
 * subclass, and records whether the resulting model is valid. isSuccess reports that flag.
 */
package com.zalveno.appbase.prj.boss.user.protocol;

import android.content.Context;

import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.net.Parser;
import com.zalveno.appbase.prj.Protocol;
import com.zalveno.appbase.prj.boss.user.model.ModelBase;
import com.zalveno.appbase.utils.HostSettings;
import com.zalveno.appbase.utils.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ProtocolBase extends Protocol implements IProtocol {
    /**
     * Set only by handleResponse. It is true just when the last response parsed and its model
     * passed isValid.
     */
    private boolean success3;

    protected ProtocolBase(Context context) {
        super(context);
    }

    @Override
    public String getApiUrl() {
        return HostSettings.map(getContext(), "http://html5-epg.test.example/ceb_business/user.do");
    }

    @Override
    public Map<String, String> getFormParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("method", getMethodName());
        return params;
    }

    protected abstract String getMethodName();

    @Override
    public byte[] getRawBody() {
        return null;
    }

    @Override
    public Map<String, String> getExtraHeaders() {
        return null;
    }

    protected abstract void parseJson(JSONObject json);

    @Override
    public void handleResponse(String response) {
        Log.d("boss.user", response);
        // Cleared first, so a response that fails to parse cannot leave a true value from an
        // earlier call.
        success3 = false;
        JSONObject json;
        try {
            json = new JSONObject(response);
            parseJson(json);
            // getModel must return one of this package's ModelBase types or the cast throws.
            // isValid runs after parseJson, so it sees the result code that was just parsed.
            success3 = ((ModelBase) getModel()).isValid();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSuccess() {
        return success3;
    }

    @Override
    public int getMaxRetries() {
        return 0;
    }

    @Override
    public Parser.ParserClient.HttpMethod getHttpMethod() {
        return Parser.ParserClient.HttpMethod.POST;
    }
}
