/*
 * Callback for selection changes in a focus layout; on a move the old child's false call comes
 * before the new child's true call.
 */
package com.zalveno.tvui;

import android.view.View;

/**
 * Told when a focus layout moves its selection: false for the child losing it, true for the child
 * gaining it.
 */
public interface OnChildViewSelectedListener {
    void onChildViewSelected(View view, boolean selected);
}
