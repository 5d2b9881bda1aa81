/*
 * Poster cell that adds size and scale-type control for the poster image on top of PosterViewEx,
 * and a reset that blanks the cell. The sizing methods rewrite the image's layout params, creating
 * plain ViewGroup params only when none exist.
 */
package com.zalveno.tvui.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.widget.PosterViewEx;

/**
 * Poster cell of the content lists: the poster (foreground image), title and view stub of
 * PosterViewEx, with sizing of the poster image.
 */
public class ItemView extends PosterViewEx {

    /**
     * Holds the last value given to setImageResized; read back by isImageResized.
     */
    private boolean imageResized;

    public ItemView(Context context) {
        super(context);
    }

    /** The poster image, which loads by URL. */
    @Override
    public RecyclingNetworkImageView getForegroundView() {
        return (RecyclingNetworkImageView) super.getForegroundView();
    }

    /** Sets the poster image's size in px (-1: match the cell). */
    public void setForegroundViewSizeInPixel(int width, int height) {
        ImageView fg = getForegroundView();
        if (fg == null) {
            return;
        }
        // Existing params are changed in place, keeping any parent-specific fields;
        // setLayoutParams is still called so the change triggers a new layout.
        ViewGroup.LayoutParams lp = fg.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(width, height);
        } else {
            lp.width = width;
            lp.height = height;
        }
        fg.setLayoutParams(lp);
    }

    public void setForegroundViewHeightInPixel(int height) {
        ImageView fg = getForegroundView();
        if (fg == null) {
            return;
        }
        ViewGroup.LayoutParams lp = fg.getLayoutParams();
        if (lp == null) {
            // With no params yet, the width defaults to MATCH_PARENT.
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            lp.height = height;
        }
        fg.setLayoutParams(lp);
    }

    /** The poster image's size in px; -1 (MATCH_PARENT) fills the cell. */
    public void setImageSize(int width, int height) {
        setForegroundViewSizeInPixel(width, height);
    }

    /**
     * Marks the poster as an image of another shape than the cell (e.g. a vertical picture in a
     * horizontal cell): it is fitted whole instead of stretched.
     */
    public void setImageResized(boolean resized) {
        imageResized = resized;
        ImageView fg = getForegroundView();
        if (fg != null) {
            // FIT_CENTER keeps the aspect ratio and leaves empty bands; FIT_XY fills the view and
            // may distort it.
            fg.setScaleType(resized ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        }
    }

    public boolean isImageResized() {
        return imageResized;
    }

    /** Clears the poster image and the title. */
    public void reset() {
        if (getForegroundView() != null) {
            getForegroundView().setImageDrawable(null);
        }
        if (getTitleView() != null) {
            getTitleView().setText("");
        }
        // Also restores FIT_XY, so the next poster is stretched unless it is marked again.
        setImageResized(false);
    }
}
