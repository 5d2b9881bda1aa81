/*
 * RelativeLayout counterpart of RoundedFrameLayout that shares its RoundedOutline.apply: a
 * positive size clips to rounded corners, and zero or less restores the background outline without
 * clipping.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * RelativeLayout clipped to rounded corners of the size set with setRoundSize (0: square corners).
 */
public class RoundedRelativeLayout extends RelativeLayout {

    /**
     * Kept only for getRoundSize; apply does not read it back.
     */
    private int roundSize;

    public RoundedRelativeLayout(Context context) {
        super(context);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundSize(int px) {
        roundSize = px;
        RoundedFrameLayout.RoundedOutline.apply(this, px);
    }

    public int getRoundSize() {
        return roundSize;
    }
}
