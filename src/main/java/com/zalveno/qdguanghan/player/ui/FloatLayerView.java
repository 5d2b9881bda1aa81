/*
 * A transparent, non-focusable WebView layer anchored to the bottom of the player mask that shows
 * the page set by setFloatLayerUrl. Setting a URL or preparing playback schedules the layer to be
 * shown half a second later, unless it is already shown. Showing loads or reloads the page and
 * then rescales it. The page's initial scale follows the view width relative to the screen width,
 * and is recomputed when the width or the mask type changes.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class FloatLayerView extends PlayMaskChildBase {
	private WebView webView;
	/**
	 * False until the current layerUrl has been loaded; setFloatLayerUrl resets it.
	 */
	private boolean urlLoaded = false;
	/**
	 * True between onShow and onHide; scheduleUpdate checks it so a shown layer is not shown
	 * again.
	 */
	private boolean shown2 = false;
	/**
	 * Width used for the last scale; 0 means no scale has been applied yet.
	 */
	private int lastWidth = 0;
	private String layerUrl;


	public FloatLayerView(Context context) {
		super(context);
		setupView(context);
	}

	private void setupView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_tv_shopping_floatlayer, this);
		setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		webView = (WebView) findViewById(R.id.webview);
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading any link followed inside the page.
				return true;
			}
		});
		webView.setFocusable(false);
		webView.setFocusableInTouchMode(false);

		setFocusable(false);
		setFocusableInTouchMode(false);
		setBackgroundColor(Color.TRANSPARENT);
	}

	private void updateScale() {
		DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
		int width = getWidth();
		// Before layout getWidth is 0, so the measured width is tried instead.
		if (width <= 0) {
			width = getMeasuredWidth();
		}
		// rescale the page only when the view width has changed
		if (width > 0 && width != lastWidth) {
			// Gives a scale percentage: d_100dp in pixels times view width over screen width. For
			// example, with d_100dp at 150 px, a 960 px view on a 1920 px screen gives 150 * 960 /
			// 1920 = 75.
			webView.setInitialScale(
					getResources().getDimensionPixelSize(R.dimen.d_100dp)
							* width
							/ metrics.widthPixels);
			// On API 19 and older the page is loaded again after a scale change.
			if (19 >= Build.VERSION.SDK_INT) {
				if (!TextUtils.isEmpty(layerUrl)) {
					webView.loadUrl(this.layerUrl);
				}
			}
			lastWidth = width;
		}
	}

	@Override
	public void onPreparing(MediaPlayer mediaPlayer, boolean isPlaying) {
		super.onPreparing(mediaPlayer, isPlaying);
		scheduleUpdate();
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown2(KeyEvent event) {
		return false;
	}

	@Override
	public void onShow() {
		// The first show, and the first show after setFloatLayerUrl, load the URL; later shows
		// reload it. With no URL the load is skipped and retried on the next show.
		if (urlLoaded) {
			webView.reload();
		} else {
			if (!TextUtils.isEmpty(this.layerUrl)) {
				webView.loadUrl(this.layerUrl);
				urlLoaded = true;
			}
		}
		updateScale();
		shown2 = true;
	}

	@Override
	public boolean onKeyUp2(KeyEvent event) {
		return false;
	}

	@Override
	public void onHide() {
		shown2 = false;
	}


	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.UP;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.BOTTOM;
	}

	public void scheduleUpdate() {
		if (!shown2) {
			if (!TextUtils.isEmpty(this.layerUrl)) {
				// The show is posted 500 ms later, and only when a URL is set. The rescale runs
				// only in window mask mode.
				postDelayed(() -> {
					getPlayMask().show(getId());
					if (getPlayMask().getMaskType() == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
						updateScale();
					}
				}, 500);
			}
		}

	}

	/**
	 * web加载url地址
	 */
	public void setFloatLayerUrl(String path){
		layerUrl = path;
		// Clearing urlLoaded makes the next onShow load the new URL instead of reloading the old
		// page.
		urlLoaded = false;
		scheduleUpdate();
	}

	@Override
	public void setMaskType(IPlayMask.MaskType maskType) {
		super.setMaskType(maskType);
		// A mask type change can change the view width, so the scale is checked again.
		updateScale();
	}
}
