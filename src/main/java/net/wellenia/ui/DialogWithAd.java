/*
 * Shows a title-less dialog with ok, cancel and favorite buttons in a focus row, above a WebView
 * that loads an ad page. The ad URL comes from the ads data cached in DataManager. It falls back
 * to the configured default URL when no entry or URL is found, when the network is not connected,
 * or when the page's main frame fails to load. Callers take the buttons to attach listeners, may
 * inflate extra content into the stub, and choose the selected button. Cancelling the dialog
 * becomes a click on the cancel view or the cancel button.
 */
package net.wellenia.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.cvte.shop.R;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class DialogWithAd extends Dialog implements DialogInterface.OnCancelListener, DialogInterface.OnShowListener {
    private FocusLinearLayout focusLayout;
    private Button okButton;
    private Button cancelButton;
    private Button favoriteButton;
    private ViewStub adStub;
    private WebView webView;
    private Context context;
    /**
     * Position key for the ad lookup; it is still null when init runs, so init always uses the
     * fixed key "51".
     */
    private String adPosition = null;
    /**
     * Field initializers run after super() and before init(), so this is set by the time init and
     * loadUrl use it as the fallback.
     */
    private String defaultUrl = Config.getInstance().getDefaultAdUrl();
    /**
     * When set, onCancel clicks this view instead of the cancel button.
     */
    private View cancelView = null;

    public DialogWithAd(Context context) {
        super(context, R.style.dialog);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_with_ad);
        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        favoriteButton = (Button) findViewById(R.id.button_favorite);
        adStub = (ViewStub) findViewById(R.id.view_stub);
        // Must run before loadUrl, which uses webView; it also installs the error client first, so
        // a failed first load already falls back to the default URL.
        initWebView();
        GetADsData adsData = (GetADsData) DataManager.getInstance().get(GetADsData.class.getName());
        String adUrl = null;
        if (adsData != null) {
            GetADsData.Content content = adsData.getContentByPosition(TextUtils.isEmpty(adPosition) ? "51" : adPosition);
            if (content != null) {
                adUrl = content.getUrl();
            }
        }
        // A missing ads entry, missing content or empty URL all end here with the default URL.
        loadUrl(TextUtils.isEmpty(adUrl) ? defaultUrl : adUrl);

        // Routes cancellation to onCancel, which turns it into a button click so the caller's
        // click listener handles it.
        setOnCancelListener(this);
        initFocusLayout();
    }

    private void loadUrl(String url) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            // Only a connected active network keeps the given URL; no active network or any other
            // state swaps in the default. If the ConnectivityManager is null, the URL is kept
            // unchanged.
            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {

            } else {
                url = defaultUrl;
            }
        }
        Log.i("DialogWithAd", "url: " + url);
        webView.loadUrl(url);
    }

    private void initFocusLayout() {
        focusLayout = (FocusLinearLayout) findViewById(R.id.dialog_focus_layout);
        // No highlight drawable, no moving animation and a scale of 1, so selection shows only
        // through the text color set below.
        focusLayout.setFocusHighlightDrawable(0);
        focusLayout.setFocusMovingDuration(0);
        focusLayout.setFocusScale(1, 1);
        focusLayout.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {

            @Override
            public void onChildViewSelected(View view, boolean selected) {
                // Only Button children change color: white when selected, dark gray otherwise.
                if (view instanceof Button) {
                    ((Button) view).setTextColor(selected ? Color.WHITE : Color.DKGRAY);
                }
            }
        });
        // The row starts with child index 1 selected; focusOkButton selects the same index.
        focusLayout.setSelectedViewIndex(1);
    }

    private void initWebView() {
        webView = (WebView) findViewById(R.id.webview_dialog_ad);
        webView.setBackgroundColor(Color.TRANSPARENT);
        // Not focusable, so D-pad focus stays in the button row and never enters the page.
        webView.setFocusable(false);
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // Below API 19 the page starts at a fixed scale of 100. From 19 on, wide viewport and
        // overview mode fit the page to the view width, and the BFGW channel also starts at a
        // scale of 70.
        if (Build.VERSION.SDK_INT < 19) {

            webView.setInitialScale(100);

        } else {
            if (Config.getInstance().getChannel() == ChannelEnum.CHANNEL_BFGW) {
                webView.setInitialScale(70);
            }
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
        }

        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setHorizontalFadingEdgeEnabled(false);
        webView.setVerticalFadingEdgeEnabled(false);
        initWebViewClient();
    }

    private void initWebViewClient() {
        webView.setWebViewClient(new WebViewClient() {

            @Override
            @SuppressWarnings("deprecation")
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Before M this callback covers main-page load errors, so any error reloads the
                // default URL.
                view.loadUrl(defaultUrl);
            }

            // From M on, this fires for load errors on any resource of the page; only a main-frame
            // error replaces the page with the default URL.
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                if (request.isForMainFrame()) {
                    view.loadUrl(defaultUrl);
                }
            }

            // This fires for HTTP errors on any resource of the page. Only a main-frame error
            // replaces the whole page with the default URL.
            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.isForMainFrame()) {
                    view.loadUrl(defaultUrl);
                }
            }
        });
    }

    public Button getOkButton() {
        return okButton;
    }

    public void inflateStub(int resId) {
        // A ViewStub inflates only once; after that it is no longer in the hierarchy, so a second
        // call throws IllegalStateException.
        adStub.setLayoutResource(resId);
        adStub.inflate();
    }

    public void setCancelView(View cancelView) {
        this.cancelView = cancelView;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getFavoriteButton() {
        return favoriteButton;
    }

    /** Selects the given button of the row (ok, cancel or favorite). */
    public void setDefaultFocus(View button) {
        // indexOfChild returns -1 for a view that is not a direct child of the focus row, and
        // nothing changes then.
        int index = focusLayout.indexOfChild(button);
        if (index >= 0) {
            focusLayout.setSelectedViewIndex(index);
            focusLayout.invalidate();
        }
    }

    public void focusOkButton() {
        // Selects child index 1. requestLayout and invalidate make the row redraw with the new
        // selection.
        focusLayout.setSelectedViewIndex(1);
        focusLayout.requestLayout();
        focusLayout.invalidate();
    }

    public void focusFavoriteButton() {
        // Selects child index 2 and forces a relayout and redraw, as focusOkButton does.
        focusLayout.setSelectedViewIndex(2);
        focusLayout.requestLayout();
        focusLayout.invalidate();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A cancel, for example from the back key, runs the click listener of cancelView if set,
        // otherwise that of the cancel button.
        if (cancelView != null) {
            cancelView.performClick();
        } else {
            getCancelButton().performClick();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed here and never reach super, so they have no effect while the
        // dialog has key focus.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Bundle onSaveInstanceState() {

        // Moves focus back into the button row before the base class saves the dialog state.
        focusLayout.requestFocus();
        return super.onSaveInstanceState();
    }

    @Override
    public void onShow(DialogInterface dialog) {

    }
}
