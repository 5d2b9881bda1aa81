/*
 * Single-line TextView whose overflowing text scrolls as a marquee while the view is selected;
 * every constructor runs the same setup.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Title text of a category cell: a single line that scrolls (marquee) while the cell is selected.
 */
public class CustomTextView extends TextView {

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(android.text.TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 makes the marquee loop without end instead of stopping after a
        // fixed number of passes.
        setMarqueeRepeatLimit(-1);
    }

    @Override
    public boolean isFocused() {
        // The marquee runs while the enclosing cell is selected, although the text never has focus.
        return isSelected() || super.isFocused();
    }
}
