/*
 * Fetches an HTML fragment for the app's About page without adding any parameters. The reply is
 * parsed into one GetAboutHtmlData object, which getModel and getAboutData both hand out, so
 * callers read the result from that same instance.
 */
package com.zalveno.appbase.prj.bmtv.protocol;

import android.content.Context;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetAboutHtmlData;

import java.util.Map;

/**
 * 功能：关于apk的web内容html片段
 * 
 */
public class GetAboutHtml extends ProtocolBase {
    private GetAboutHtmlData aboutData = new GetAboutHtmlData();

    public GetAboutHtml(final Context context, IProtocolConfig config) {
        super(context, config);
    }

    @Override
    protected String getProtocolName() {
        return "GetAboutHtml";
    }

    public GetAboutHtmlData getAboutData() {
        return this.aboutData;
    }

    @Override
    protected void buildParams(Map<String, String> params) {
    }

    @Override
    public IModel getModel() {
        return getAboutData();
    }

}
