/*
 * Clips a FrameLayout and its children to a rounded rectangle by swapping the view's outline
 * provider whenever the corner size changes. setRoundSize stores the size and hands it to
 * RoundedOutline.apply, which the rounded RelativeLayout reuses so both clip the same way.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

/**
 * FrameLayout clipped to rounded corners of the size set with setRoundSize (0: square corners).
 */
public class RoundedFrameLayout extends FrameLayout {

    /**
     * Only remembered for getRoundSize; the outline provider keeps its own radius.
     */
    private int roundSize;

    public RoundedFrameLayout(Context context) {
        super(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRoundSize(int px) {
        roundSize = px;
        RoundedOutline.apply(this, px);
    }

    public int getRoundSize() {
        return roundSize;
    }

    /** Outline with rounded corners, used by the rounded layouts to clip their children. */
    static class RoundedOutline extends ViewOutlineProvider {
        private final int radius;

        RoundedOutline(int radius) {
            this.radius = radius;
        }

        @Override
        public void getOutline(View view, Outline outline) {
            // Reads the view's current size on each outline query, so the rounded rect follows
            // later resizes without setRoundSize being called again.
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }

        static void apply(View view, int radius) {
            if (radius > 0) {
                view.setOutlineProvider(new RoundedOutline(radius));
                view.setClipToOutline(true);
            } else {
                // A zero or negative radius restores the default background-based outline and
                // turns clipping off, so setRoundSize(0) gives square corners.
                view.setOutlineProvider(ViewOutlineProvider.BACKGROUND);
                view.setClipToOutline(false);
            }
        }
    }
}
