/*
 * Request for an ad video description whose URL comes from setUrl rather than a config. It
 * therefore passes a null config and overrides getApiUrl, which returns null until setUrl is
 * called. Results go into an AdVideoData, and the request type is 1 rather than the base 0.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.wasuplayer.model.AdVideoData;

public class AdVideo extends ProtocolBase {

    private String url;

    private AdVideoData data = new AdVideoData();

    @Override
    public String getApiUrl() {
        return url;
    }

    public AdVideo(Context context) {
        super(context, null);
    }

    /** The ad video address, as given by the ad links. */
    public AdVideo setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public IModel getModel() {
        return data;
    }

    @Override
    public int getRequestType() {
        return 1;
    }
}
