/*
 * An ImageView that shows a placeholder, fetches an image by URL through ImageReq, and can fade
 * the result in. setImageUrl shows the default image, stores the url, sets loading and starts a
 * request. onLayout sends the request again while loading is still set, and either callback clears
 * it. A response is applied only if it matches the current url. With setClean(true), hiding the
 * window drops the drawable and showing it again reloads when no drawable is left.
 */
package com.zalveno.qdguanghan.ui;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.volley.RecyclingImageView;

/**
 * 加载网络图片工作
 */
public class LazyNetworkImageView extends RecyclingImageView {
	/** 图片URL **/
	private String url;
	/** 默认图片 */
	private int defaultResId;
	/** 加载错误 */
	private int errorResId;
	/** 加载中 */
	private boolean loading;
	/** 是否需要展示动画 **/
	private boolean showAnim;

	/**
	 * When false, window visibility changes neither free nor reload the image.
	 */
	private boolean clean;

	/**
	 * 加载图片
	 */
	private void loadImage() {
		// With no url stored, nothing is requested, so loading is not cleared by a callback.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		ImageReq.load(getContext(), url, new ForceCachedImageLoader.ImageListener() {

			@Override
			public void onErrorResponse(VolleyError e) {
				// Clearing loading on both outcomes stops onLayout from sending more requests.
				loading = false;
				if (errorResId != 0) {
					setImageResource(errorResId);
				}
			}

			@Override
			public void onResponse(ForceCachedImageLoader.ImageContainer response, boolean arg1) {
				loading = false;
				BitmapDrawable bitmap = response.getDrawable();
				// The url check drops a late response for an earlier url after setImageUrl has
				// switched to a new one; with a null drawable the placeholder stays.
				if (bitmap != null && url.equalsIgnoreCase(response.getRequestUrl())) {
					setImageDrawable(bitmap);
					if (showAnim) {
						fadeIn();
					}
				}
			}

		}, 0, 0);
	}

	// 动画
	private void fadeIn() {

		// Fades alpha from 0.3 to 1 over 200 ms; the listener callbacks are all empty.
		ValueAnimator valueAnimator = ObjectAnimator.ofFloat(this, "alpha",
				0.3f, 1f);
		valueAnimator.setDuration(200);
		valueAnimator.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationStart(Animator arg0) {
			}

			@Override
			public void onAnimationRepeat(Animator arg0) {
			}

			@Override
			public void onAnimationEnd(Animator arg0) {
			}

			@Override
			public void onAnimationCancel(Animator arg0) {
			}
		});
		valueAnimator.start();
	}

	/**
	 * 显示默认图片
	 */
	private void showDefaultImage() {
		// A resource id of 0 means no placeholder, so the old image is cleared instead of left
		// showing.
		if (defaultResId != 0) {
			setImageResource(defaultResId);
		} else {
			setImageBitmap(null);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Every layout pass while loading is set calls loadImage again.
		if (loading) {
			loadImage();
		}
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (!clean) {
			return;
		}
		if (visibility == VISIBLE) {
			// 显示时加载
			if (getDrawable() == null) {
				showDefaultImage();
				loadImage();
			}

		} else {
			// 不显示时清理内存
			setImageDrawable(null);
			System.gc();
		}
	}

	public void setClean(boolean clean) {
		this.clean = clean;
	}

	/**
	 * 设置默认图片
	 * 
	 * @param defaultResId
	 */
	public void setDefaultImageResId(int defaultResId) {
		this.defaultResId = defaultResId;
		// The new placeholder is shown at once, not only on the next setImageUrl.
		this.setImageResource(this.defaultResId);
	}

	/**
	 * 加载错误时图片
	 * 
	 * @param errorResId
	 */
	public void setErrorImageResId(int errorResId) {
		this.errorResId = errorResId;
	}

	public void setImageUrl(String url) {
		// 先显示默认图片
		showDefaultImage();
		// An empty url keeps the previously stored url and loading flag and only shows the
		// placeholder.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		this.url = url;
		// 加载状态
		this.loading = true;
		// 加载图片
		loadImage();
	}

	/**
	 * 是否需要加载动画
	 * 
	 * @param showAnim
	 */
	public void setShowAnim(boolean showAnim) {
		this.showAnim = showAnim;
	}

	protected LazyNetworkImageView() {
		super(null);
	}

	public LazyNetworkImageView(android.content.Context context) {
		super(context);
	}

	public LazyNetworkImageView(android.content.Context context, android.util.AttributeSet attrs) {
		super(context, attrs);
	}
}
