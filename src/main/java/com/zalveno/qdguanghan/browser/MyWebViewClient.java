/*
 * Shows a loading view while a page loads, hides it when the page finishes or fails, and keeps
 * every link inside the same WebView. Each indicator is null-checked, so loads that begin before
 * setLoadingView is called show nothing and do not fail.
 */
package com.zalveno.qdguanghan.browser;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

public class MyWebViewClient extends WebViewClient {
    private ProgressBar progressBar = null;
    private View loadingView = null;

    private void showLoading() {
        if (progressBar != null)
            progressBar.setVisibility(View.VISIBLE);
        if (loadingView != null)
            loadingView.setVisibility(View.VISIBLE);

    }

    /**
     * GONE rather than INVISIBLE, so the indicator also gives up its layout space.
     */
    private void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }

    }

    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    // ==========================================================================================================
    // WebViewClient
    // ==========================================================================================================

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        hideLoading();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        showLoading();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        hideLoading();
    }


    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loading the URL here and returning true keeps navigation in this WebView, so links are
        // not handed to another app.
        view.loadUrl(url);
        return true;
    }
}
