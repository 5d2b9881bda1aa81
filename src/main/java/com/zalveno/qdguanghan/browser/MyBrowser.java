/*
 * A WebView with a transparent background, JavaScript and zoom turned on, wired to
 * MyWebChromeClient for script dialogs and to MyWebViewClient for loading state. Every constructor
 * runs init, so settings and clients are in place before any page loads. From Jelly Bean on, keys
 * that KeyCodeEnum maps are not handled by the view but replayed into the page as synthetic
 * keydown events sent through a javascript: URL; all other keys take the default path.
 */
package com.zalveno.qdguanghan.browser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

public class MyBrowser extends WebView {
    private MyWebViewClient webViewClient;
    private Context context;

    public MyBrowser(Context context) {
        super(context);
        init(context);
    }

    public MyBrowser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyBrowser(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebSettings() {
        // 设置WebViews支持JavaScript.
        getSettings().setJavaScriptEnabled(true);
        // 不支持多窗口，新窗口链接在当前页面打开
        getSettings().setSupportMultipleWindows(false);
        // 设置是否使用wide viewport meta tag
        getSettings().setUseWideViewPort(true);
        // 自适应屏幕
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setSupportZoom(true);
        getSettings().setBuiltInZoomControls(true);
    }

    /**
     * Builds a generic Events object, whose keyCode, charCode and which can be assigned directly,
     * puts the same mapped code into all three, and dispatches it on document.body with bubbling
     * and cancel enabled.
     */
    private void sendKeyEvent(int keyCode, int modifiers) {
        StringBuilder js = new StringBuilder();
        js.append("var event = document.createEvent('Events');");
        js.append("event.initEvent('keydown', true, true);");
        js.append("event.view = document.defaultView;");
        js.append("event.altKey = false;");
        js.append("event.ctrlKey = false;");
        js.append("event.shiftKey = false;");
        js.append("event.metaKey = false;");
        js.append("event.modifiers = " + modifiers + ";");
        js.append("event.keyCode = " + keyCode + ";");
        js.append("event.charCode = " + keyCode + ";");
        js.append("event.which = " + keyCode + ";");
        js.append("document.body.dispatchEvent(event);");
        loadUrl("javascript:" + js.toString());
    }

    private void init(Context context) {
        // Colour 0 is fully transparent, so whatever lies behind the view shows until the page
        // paints.
        this.setBackgroundColor(0);

        this.context = context;

        // Init settings
        initWebSettings();

        // init WebChromeClient
        this.setWebChromeClient(new MyWebChromeClient(this.context));

        // init WebViewClient
        webViewClient = new MyWebViewClient();
        this.setWebViewClient(webViewClient);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return super.onKeyDown(keyCode, event);
        }

        // 方向键和确认键转成网页的keydown事件
        int toKeyCode = KeyCodeEnum.mapKeyCode(keyCode);
        // Returning true consumes the key, so the WebView does not also act on the keys sent to
        // the page.
        if (-1 != toKeyCode) {
            MyBrowser.this.sendKeyEvent(toKeyCode, 0);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Forwards to the client made in init, which shows this view when a page starts and hides it
     * when the page finishes or fails.
     */
    public void setLoadingView(View loadingView) {
        webViewClient.setLoadingView(loadingView);
    }

}
