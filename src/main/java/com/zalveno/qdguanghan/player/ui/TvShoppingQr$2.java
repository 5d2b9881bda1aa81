package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animator listener that makes the QR play frame visible as the animation starts.
 */
class TvShoppingQr$2 extends AnimatorListenerAdapter {
	TvShoppingQr qr;

	@Override
	public void onAnimationStart(Animator animation) {
		super.onAnimationStart(animation);
		qr.playFrame.setVisibility(View.VISIBLE);
	}
}
