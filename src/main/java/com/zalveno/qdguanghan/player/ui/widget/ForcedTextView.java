/*
 * A TextView whose focus state is set by a flag instead of real focus. isFocused, onFocusChanged
 * and onWindowFocusChanged all hand forcedFocused to TextView, so TextView behaviour that depends
 * on focus follows setForcedFocus. Setting the flag re-sets the same text so that TextView
 * recomputes its text layout.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * 可以伪装自己参与焦点滚动的TextView.
 *
 * @see #setForcedFocus(boolean)
 */
public class ForcedTextView extends AppCompatTextView {
    private boolean forcedFocused = false;

    public ForcedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 重新计算字体长度
     */
    public void refreshText() {
        // Setting the same text as a new String makes TextView lay it out again.
        setText(getText().toString());
    }

    /**
     * 伪造焦点状态
     *
     * @param focused 伪造状态的焦点
     */
    public void setForcedFocus(boolean focused) {
        this.forcedFocused = focused;
        refreshText();
    }

    @Override
    public boolean isFocused() {
        return forcedFocused;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // The real focus value is dropped and the forced flag passed on instead.
        super.onFocusChanged(forcedFocused, direction, previouslyFocusedRect);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(forcedFocused);
    }
}
