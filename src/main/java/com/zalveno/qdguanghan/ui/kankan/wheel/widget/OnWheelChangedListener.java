/*
 * Callback WheelView calls with the old and new current index.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

/**
 * Told when a wheel's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
