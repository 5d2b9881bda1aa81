package com.zalveno.widget;

import android.view.ViewTreeObserver;

import java.util.List;

class NewWin8View$1 implements ViewTreeObserver.OnPreDrawListener {
    List items;
    NewWin8View owner;

    /**
     * Removed first so the entry animation runs only on the next draw.
     */
    @Override public boolean onPreDraw() {
        owner.getViewTreeObserver().removeOnPreDrawListener(this);

        for (int i = 0; i < items.size(); i++) {
            NewWin8View.ViewPosInfo viewPosInfo = (NewWin8View.ViewPosInfo) items.get(i);
            // Each item starts 10 ms after the one before it.
            viewPosInfo.animateIn(i * 10L);
        }

        // Returning false skips this frame, so views do not show at their final place before the
        // start values are set.
        return false;
    }
}
