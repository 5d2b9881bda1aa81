/*
 * Adds nothing to LinearLayoutManager: both constructors pass straight through, so layout,
 * scrolling and focus behave exactly as in the support library class.
 */
package com.zalveno.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for the focus lists (NewFocusListView, CarouselView).
 */
public class FocusLinearLayoutManager extends LinearLayoutManager {

    public FocusLinearLayoutManager(Context context) {
        super(context);
    }

    public FocusLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
