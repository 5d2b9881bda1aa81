/*
 * Request for the ad-links endpoint. The URL comes from the config passed in, and the response
 * fills a single AdLinksData instance that getData and getModel both return.
 */
package com.zalveno.appbase.prj.wasuplayer.protocol;

import android.content.Context;
import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.wasuplayer.model.AdLinksData;

public class AdLinks extends ProtocolBase {

    private AdLinksData data = new AdLinksData();

    @Override
    public String getApiUrl() {
        return getConfig().getAdLinksUrl();
    }

    public AdLinksData getData() {
        return data;
    }

    @Override
    public IModel getModel() {
        return getData();
    }

    public AdLinks(Context context, IProtocolConfig config) {
        super(context, config);
    }


}
