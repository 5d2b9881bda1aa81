/*
 * Extends NewWin8View and adds only the nested IMirrorSourceView interface; the three constructors
 * pass their arguments straight to the matching superclass constructors.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zalveno.widget.NewWin8View;

/**
 * Metro grid filled from JSON (the grid itself is NewWin8View); adds the mirror-source contract
 * for children whose reflection is drawn from another view.
 */
public class DynamicWin8View extends NewWin8View {

    /** A child whose reflection is drawn from the view it names, once that view is ready. */
    public interface IMirrorSourceView {
        /**
         * The view whose picture the reflection is copied from.
         */
        View getMirrorSourceView();

        /**
         * Stays false until the source can be drawn from; the reflection waits for true before it
         * uses the source.
         */
        boolean isMirrorSourceReady();
    }

    public DynamicWin8View(Context context) {
        super(context);
    }

    public DynamicWin8View(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicWin8View(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
