/*
 * Abstract Win8FocusScrollView subclass that adds no behaviour of its own; its three constructors
 * only forward to the matching superclass constructors, and subclasses provide everything else.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.zalveno.widget.Win8FocusScrollView;

/**
 * Scroller for a DynamicWin8View page; the focus-following scroll is Win8FocusScrollView's.
 */
public abstract class DynamicWin8ScrollView extends Win8FocusScrollView {

    public DynamicWin8ScrollView(Context context) {
        super(context);
    }

    public DynamicWin8ScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicWin8ScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
