/*
 * Shows a web page inside MyBrowser, taking the URL from the "linkUrl" extra and the title from
 * the "contentName" extra. When a URL is loaded, TongJi records an openWebview event with the
 * title and the "contentID" extra. The browser uses a fixed user agent string and exposes a
 * DLBTerm object to page scripts under the name DLG_Term. BACK steps back through the browser
 * history before leaving, and MENU opens a LinkMoreDialog whose exit, back and refresh actions act
 * on the same browser.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.zalveno.appbase.utils.NetUtils;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.browser.MyBrowser;
import com.zalveno.qdguanghan.browser.js.DLBTerm;
import com.zalveno.qdguanghan.ui.LinkMoreDialog;
import com.zalveno.utils.OfflineHelper;
import com.zalveno.utils.TongJi;

public class LinkActivity extends ActivityBase {

    private MyBrowser browser;
    private TextView titleView;
    LinkMoreDialog moreDialog;

    /**
     * Must run before loadIntentData, which writes to titleView and browser. The progress view is
     * handed to the browser as its loading indicator.
     */
    private void initBrowser() {
        DLBTerm dlg_Term = new DLBTerm(this);

        titleView = (TextView) findViewById(R.id.activity_link_title_tv);
        View progressView = findViewById(R.id.activity_link_progress_LinLay);
        browser = (MyBrowser) findViewById(R.id.activity_link_myBrowser);
        WebSettings settings = browser.getSettings();
        //设置UserAgent
        String ua = "Mozilla/5.0 (Linux; Android 4.1.1; Nexus 7 Build/JRO03D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Safari/535.19";
        settings.setUserAgentString(ua);
        browser.addJavascriptInterface(dlg_Term, "DLG_Term");
        browser.setLoadingView(progressView);

    }

    /**
     * 加载传递过来的数据
     */
    private void loadIntentData() {
        Intent intent = getIntent();

        String linkTitle = intent.getStringExtra("contentName");
        if (!TextUtils.isEmpty(linkTitle)) {
            titleView.setText(linkTitle);
        }
        String linkUrl = intent.getStringExtra("linkUrl");

        // Without a URL nothing is loaded and no statistics event is sent, although the title may
        // already have been set.
        if (TextUtils.isEmpty(linkUrl)) {
            return;
        }

        browser.loadUrl(linkUrl);
        TongJi.onEvent(getBaseContext(), "openWebview",linkTitle,getIntent().getStringExtra("contentID"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link);
        initBrowser();
        loadIntentData();// 加载传递过来的数据

        // The offline hint appears after the load was started, so loadUrl is called whether or not
        // a network is present.
        if (!NetUtils.isNetworkAvailable(this)) {// 无网时提示
            OfflineHelper.showOfflineHintDialog(this);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed only while the browser has history; otherwise it falls through to the
        // default handling, which closes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode && browser.canGoBack()) {
            browser.goBack();
            return true;
        }
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            showMoreDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private LinkMoreDialog.ILinkMore moreListener = new LinkMoreDialog.ILinkMore() {
        @Override
        public void onExit() {
            finish();
        }

        @Override
        public void onBack() {
            if (browser.canGoBack()) {
                browser.goBack();
            } else {
                finish();
            }
        }

        @Override
        public void onRefresh() {
            browser.reload();
        }
    };

    /**
     * The dialog is created on first use and then reused, keeping the same listener.
     */
    private void showMoreDialog() {
        if (moreDialog == null) {
            moreDialog = new LinkMoreDialog(LinkActivity.this, R.style.AppChooseDialog);
            moreDialog.setLinkMoreListener(moreListener);
        }
        moreDialog.show();
    }


    @Override
    protected String getPageName() {
        return "LinkActivity";
    }

}
