package com.zalveno.appbase.prj.wasuplayer.protocol;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.wasuplayer.model.AdVideoData;

/**
 * Ad video request whose URL is held directly rather than taken from the config.
 */
public class AdVideo extends ProtocolBase {

    private String url;

    private AdVideoData data;

    @Override
    public String getRequestUrl() {
        return url;
    }

    @Override
    public IModel getModel() {
        return data;
    }

    @Override
    public int getType() {
        // Type 1 distinguishes this request from the base default of 0.
        return 1;
    }
}
