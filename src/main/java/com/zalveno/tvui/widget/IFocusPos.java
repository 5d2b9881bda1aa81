/*
 * Lets a focusable view name the child and rounded frame that the focus highlight should outline.
 */
package com.zalveno.tvui.widget;

import android.view.View;

/**
 * A view that tells the focus frame which of its parts to frame, and with which rounded frame.
 */
public interface IFocusPos {
    View getFocusPosView();

    int getRoundFocusRes();

    int getRoundRadius();
}
