/*
 * Callbacks around the frame's slide; the end call comes from a later draw, not from the move
 * itself.
 */
package com.zalveno.tvui;

import android.view.View;

/**
 * Told when the focus frame of a LayoutFocusHelper starts and finishes moving between children.
 */
public interface OnMovingFocusListener {
    void onFocusMovingStart(View from, View to);

    void onFocusMovingEnd(View view);
}
