/*
 * Shows the ad entry at position "30" from the GetADsData held by DataManager. Its title goes into
 * the title view, and its link URL, if not empty, is loaded into a WebView with a transparent
 * background. If nothing is stored or no entry exists at that position, the title and page stay
 * blank.
 */
package com.zalveno.qdguanghan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;

public class InfoActivity extends ActivityBase {

    TextView title;
    WebView webView;
    GetADsData adsData;

    private void initViews() {
        title = (TextView) findViewById(R.id.title);
        webView = (WebView) findViewById(R.id.webview);
        webView.setBackgroundColor(0); // 设置背景色
        webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        if (webView.getBackground() != null) {
            webView.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
        }
        // Reads the object stored under the GetADsData class name. The cast expects that key to
        // hold a GetADsData.
        adsData = (GetADsData) DataManager.getInstance().getData(
                GetADsData.class.getName());
        if (adsData != null) {
            GetADsData.Content info = adsData.getContentByPosition("30");
            if (info != null) {
                title.setText(info.getTitle());
                String url = info.getLinkUrl();
                if (!TextUtils.isEmpty(url)) {
                    webView.loadUrl(url);
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initViews();
    }

    @Override
    protected String getPageName() {
        return "InfoActivity";
    }

}
