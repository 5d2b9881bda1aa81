/*
 * Scales pixel sizes from a 1920x1080 layout to the real display. The longer screen side is
 * treated as the width and the shorter as the height, so rotation does not change the result.
 */
package com.zalveno.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Converts sizes from the 1920x1080 design to the screen.
 */
public class LayoutUtils {

    public static final int DESIGN_WIDTH = 1920;
    public static final int DESIGN_HEIGHT = 1080;

    private LayoutUtils() {
    }

    /** Design-width pixels scaled to the screen's width. */
    public static int getAdapterWidth(Context context, int designPx) {
        // Multiplies before dividing in float, then rounds, e.g. 100 design px on a 1280-wide
        // screen gives round(66.67) = 67.
        return Math.round(designPx * getScreenWidth(context) / (float) DESIGN_WIDTH);
    }

    /** Design-height pixels scaled to the screen's height. */
    public static int getAdapterHeight(Context context, int designPx) {
        return Math.round(designPx * getScreenHeight(context) / (float) DESIGN_HEIGHT);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Uses the longer side whatever the current orientation.
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }
}
