/*
 * Wraps a bitmap in a drawable that counts how many caches and how many views hold it, and
 * recycles the bitmap once both counts are zero, but only if it has been displayed at least once.
 * setDisplayed and setCacheHeld each change one counter under the object lock and then call
 * recycleIfUnused.
 */
package com.zalveno.tvui.volley;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 显示图片时使用
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {
	private int cacheRefs = 0;
	private int displayRefs = 0;
	/**
	 * Set on the first display and never cleared, so a bitmap that was only cached and then
	 * released without being shown is not recycled.
	 */
	private boolean shown;

	@SuppressLint("NewApi")
	public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}

	private synchronized void recycleIfUnused() {
		// Example: cacheRefs 1, displayRefs 0, shown true keeps the bitmap; a later
		// setCacheHeld(false) drops cacheRefs to 0 and the bitmap is recycled; the alive check
		// stops a second recycle.
		if (cacheRefs <= 0 && displayRefs <= 0 && shown && isBitmapAlive()) {
			getBitmap().recycle();
		}
	}

	private synchronized boolean isBitmapAlive() {
		Bitmap bitmap = getBitmap();
		boolean isAlive = false;

		if (bitmap != null) {
			isAlive = !bitmap.isRecycled();
		}

		return isAlive;
	}

	public void setDisplayed(boolean isDisplayed) {
		synchronized (this) {
			if (isDisplayed) {
				displayRefs++;
				shown = true;
			} else {
				displayRefs--;
			}
		}

		recycleIfUnused();
	}

	public void setCacheHeld(boolean beHold) {
		synchronized (this) {
			if (beHold) {
				cacheRefs++;
			} else {
				cacheRefs--;
			}
		}

		recycleIfUnused();
	}

}
