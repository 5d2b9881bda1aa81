/*
 * Shows the app version, then asks the server for the about HTML through GetAboutHtml, with an
 * AppBaseHandler built around this activity to receive the outcome. Exactly one of the three
 * protocol callbacks decides what the WebView shows, and every path hides the progress view. The
 * Back key walks the WebView's history before leaving the screen.
 */
package com.zalveno.qdguanghan.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetAboutHtmlData;
import com.zalveno.appbase.prj.bmtv.protocol.GetAboutHtml;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.utils.AppUtils;

/**
 * The about page (top bar logo, personal page). Shows the html that GetAboutHtml gives; without
 * one (failure, empty answer) it shows the config's about address.
 */
public class AboutActivity extends ActivityBase implements IAppBaseCallback {

	private WebView webView;
	private View progressView;
	private AppBaseHandler handler;

	@Override
	protected String getPageName() {
		return "AboutActivity";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText(getString(R.string.version_info) + AppUtils.getVersionName(this));
		progressView = findViewById(R.id.about_progress);
		webView = (WebView) findViewById(R.id.about_webview);
		// 0 is a fully transparent color, so the layout's background shows through the page.
		webView.setBackgroundColor(0);
		// With a WebViewClient set, links open inside this WebView instead of an external browser.
		webView.setWebViewClient(new WebViewClient());

		handler = new AppBaseHandler(this);
		// Stays visible until one of the callbacks below hides it.
		progressView.setVisibility(View.VISIBLE);
		new GetAboutHtml(getBaseContext(), Config.getInstance()).execute(handler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.release();
		webView.destroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous web page first; once there is none left, the default handling
		// applies.
		if (KeyEvent.KEYCODE_BACK == keyCode && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showAboutUrl() {
		progressView.setVisibility(View.GONE);
		webView.loadUrl(Config.getInstance().getAboutAdUrl());
	}

	@Override
	public void onProtocolSucceed(IProtocol protocol) {
		GetAboutHtmlData data = ((GetAboutHtml) protocol).getAboutData();
		if (TextUtils.isEmpty(data.getHtml())) {
			showAboutUrl();
			return;
		}
		progressView.setVisibility(View.GONE);
		// With a null base URL, relative links in the HTML have no base address to resolve
		// against.
		webView.loadDataWithBaseURL(null, data.getHtml(), "text/html", "utf-8", null);
	}

	@Override
	public void onProtocolFailed(IProtocol protocol) {
		showAboutUrl();
	}

	@Override
	public void onHttpFailed(IProtocol protocol) {
		showAboutUrl();
	}
}
