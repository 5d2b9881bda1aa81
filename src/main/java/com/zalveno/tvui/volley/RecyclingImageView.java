/*
 * Passes display changes to RecyclingBitmapDrawable so its display count follows which views are
 * showing it.
 */
package com.zalveno.tvui.volley;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 在导致图片被recycle时，会及时调用RecyclingBitmapDrawable.setDisplayed()
 */
public class RecyclingImageView extends ImageView {

    public RecyclingImageView(Context context) {
        super(context);
    }

    public RecyclingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Recurses into every layer of a LayerDrawable so bitmaps nested inside layers are counted
     * too; any other drawable type, including null, is ignored.
     */
    private static void updateDrawableDisplay(Drawable drawable, boolean isDisplayed) {
        if (drawable instanceof RecyclingBitmapDrawable) {
            ((RecyclingBitmapDrawable) drawable).setDisplayed(isDisplayed);
        } else if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable;
            final int N = layerDrawable.getNumberOfLayers();
            for (int i = 0; i < N; i++) {
                updateDrawableDisplay(layerDrawable.getDrawable(i), isDisplayed);
            }
        }
    }

    /**
     * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
     */
    @Override
    public void setImageDrawable(Drawable newDrawable) {
        // Read before super replaces it, since afterwards getDrawable returns the new one.
        final Drawable previousDrawable = getDrawable();
        super.setImageDrawable(newDrawable);
        // The new drawable is counted before the old one is released, so setting the same drawable
        // again moves its count up and back down and it never reaches zero in between, which would
        // recycle a bitmap still on screen.
        updateDrawableDisplay(newDrawable, true);
        updateDrawableDisplay(previousDrawable, false);
    }

}
