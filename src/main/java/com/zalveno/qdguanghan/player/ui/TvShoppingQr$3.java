package com.zalveno.qdguanghan.player.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Animator listener that hides the QR play frame once the animation ends, without freeing its
 * layout space.
 */
class TvShoppingQr$3 extends AnimatorListenerAdapter {
	TvShoppingQr qr;

	@Override
	public void onAnimationEnd(Animator animation) {
		super.onAnimationEnd(animation);

		qr.playFrame.setVisibility(View.INVISIBLE);
	}
}
