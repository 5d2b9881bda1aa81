/*
 * Shows a product web page inside a focusable tip layout. A remote control pages through it with
 * up and down keys and returns to the previous pager page with centre, enter or back. The WebView
 * is built on the first loadUrl and added to a placeholder; load progress drives a spinning
 * loading icon. Key paging keeps its own target offset and animates the WebView toward it.
 * setViewPager must be called before the return keys are used.
 */
package com.zalveno.qdguanghan.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.FocusFrameLayout;

public class DetailWebview extends RelativeLayout {
	private FocusFrameLayout shopTipLayout;
	private ImageView loadingView;
	private FrameLayout webviewPlaceholder;
	private WebView webView;
	/**
	 * Target vertical scroll in pixels for key paging. It is kept apart from the live scroll
	 * position, so presses add up from the last target even while an animation runs.
	 */
	private int scrollOffset = 0;
	private ValueAnimator scrollAnimator = null;
	/**
	 * Time of the previous animated scroll; the gap since then sets the length of the next
	 * animation.
	 */
	private long lastScrollTime = System.currentTimeMillis();
	private ExViewPager viewPager;

	public DetailWebview(Context context) {
		super(context);
		initViews();
	}

	private void updateLoadingIndicator(int progress) {
		// At 100 or more the spinner stops and hides. Below that it starts only when gone, so
		// repeated progress callbacks don't restart the rotation, and a repeat count of -1 makes
		// it rotate until cleared.
		if (100 <= progress) {// hide
			loadingView.clearAnimation();
			loadingView.setVisibility(View.GONE);
		} else {
			if (View.GONE == loadingView.getVisibility()) {
				loadingView.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.clockwise_rotation);
				animation.setRepeatCount(-1);
				loadingView.startAnimation(animation);
			}
		}
	}

	private void animateScrollTo(int y) {
		long delta = System.currentTimeMillis() - lastScrollTime;
		lastScrollTime = System.currentTimeMillis();
		// The duration is the time since the previous call, capped at 1000 ms: presses 250 ms
		// apart animate for 250 ms. Each new animation starts from the current scroll, after
		// cancelling the running one.
		delta = Math.min(1000L, delta);
		int scroll = webView.getScrollY();
		if (scrollAnimator != null) {
			scrollAnimator.cancel();
		}
		scrollAnimator = ValueAnimator.ofInt(scroll, y);
		scrollAnimator.setDuration(delta);
		scrollAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator value) {
				int offset = (Integer) value.getAnimatedValue();
				webView.scrollTo(0, offset);
			}
		});
		scrollAnimator.start();
	}

	/**
	 * The WebView is created lazily on the first loadUrl call. Until then webView is null, so the
	 * key handler below would throw if it ran first.
	 */
	private WebView ensureWebView() {
		if (webView == null) {
			webView = new WebView(getContext());
			@SuppressWarnings("deprecation")
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			settings.setUseWideViewPort(true);
			settings.setLoadWithOverviewMode(true);
			// With the WebView unfocusable, focus stays on the shop tip layout, whose key listener
			// does all the scrolling.
			webView.setFocusable(false);
			webView.setFocusableInTouchMode(false);
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Links open in this same WebView.
					view.loadUrl(url);
					return true;
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Any load error replaces the page with the configured about-ad URL. If that
					// page fails too, nothing more is loaded.
					String fallbackUrl = Config.getInstance().getAboutAdUrl();
					if (!TextUtils.equals(failingUrl, fallbackUrl)) {
						view.loadUrl(fallbackUrl);
					}
				}
			});
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					updateLoadingIndicator(newProgress);
				}
			});
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			webviewPlaceholder.addView(webView, params);
		}
		return webView;
	}

	private void initViews() {
		this.setBackgroundColor(Color.TRANSPARENT);
		inflate(getContext(), R.layout.view_detail_product, this);
		webviewPlaceholder = (FrameLayout) findViewById(R.id.webview_placeholder);
		loadingView = (ImageView) findViewById(R.id.loading);
		shopTipLayout = (FocusFrameLayout) findViewById(R.id.detail_shop_tip_layout);
		shopTipLayout.setExcludePadding(true);
		shopTipLayout.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					shopTipLayout.animate().setDuration(300).alpha(1.0f);
				} else {
					shopTipLayout.animate().setDuration(300).alpha(0.0f);
				}
			}
		});
		shopTipLayout.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (KeyEvent.KEYCODE_DPAD_UP == keyCode) {
						// At the top the key is not consumed, so focus can move on. Otherwise the
						// target drops by one view height and is clamped to 0 for the animation:
						// offset 500 with height 720 becomes -220 and animates to 0.
						if (scrollOffset <= 0) return false;
						scrollOffset -= webView.getHeight();
						animateScrollTo(scrollOffset >= 0 ? scrollOffset : 0);
						return true;
					} else if (KeyEvent.KEYCODE_DPAD_DOWN == keyCode) {
						int webViewHeight = webView.getHeight();
						// Page height is content height times scale. With page 2000 and view 720,
						// offset 0 goes to 720. From 1280, the sum 2000 is not below the page
						// height, so the offset is set to 2000-720 = 1280, the bottom.
						final int wholePageHeight = (int) (webView.getContentHeight() * webView.getScale());
						if (wholePageHeight > scrollOffset + webViewHeight) {
							scrollOffset += webViewHeight;
						} else {
							scrollOffset = wholePageHeight - webViewHeight;
						}
						animateScrollTo(scrollOffset >= 0 ? scrollOffset : 0);
						return true;
					} else if (KeyEvent.KEYCODE_DPAD_CENTER == keyCode
							|| KeyEvent.KEYCODE_ENTER == keyCode
							|| KeyEvent.KEYCODE_BACK == keyCode) {
						// Both the target and the WebView go back to the top before the pager
						// moves back, so the page opens at its top next time.
						scrollOffset = 0;
						webView.scrollTo(0, 0);
						viewPager.scrollBackward();
						return true;
					}
				}
				return false;
			}
		});
	}

	public void requestShopTipFocus() {
		shopTipLayout.requestFocus();
		shopTipLayout.showFocusHighlight();
	}

	public void loadUrl(String url) {
		ensureWebView().loadUrl(url);
	}

	public boolean isAtBottom() {
		// Reports bottom when no WebView exists yet. Otherwise, with page 2000 and view 720, any
		// scroll from 1280 counts as bottom.
		if (webView == null) return true;
		int wholePageHeight = (int) (webView.getContentHeight() * webView.getScale());
		int webViewHeight = webView.getHeight();
		int scroll = webView.getScrollY();
		return (scroll + webViewHeight) >= wholePageHeight;
	}

	public void setViewPager(ExViewPager viewPager) {
		this.viewPager = viewPager;
	}
}
