/*
 * Adds no behaviour of its own: both constructors pass straight to LazyNetworkImageView, so
 * loading and clearing work exactly as in that superclass.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveno.qdguanghan.ui.LazyNetworkImageView;

/**
 * Image view loading its picture by URL (ImageReq, through LazyNetworkImageView); setImageUrl(null)
 * clears it.
 */
public class RecyclingNetworkImageView extends LazyNetworkImageView {

    public RecyclingNetworkImageView(Context context) {
        super(context);
    }

    public RecyclingNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
