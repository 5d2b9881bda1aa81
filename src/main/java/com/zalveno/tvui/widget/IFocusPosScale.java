/*
 * Adds per-axis scale factors to the frame target that an IFocusPos describes.
 */
package com.zalveno.tvui.widget;

/**
 * An IFocusPos that also gives the scale its focus frame is drawn at.
 */
public interface IFocusPosScale extends IFocusPos {
    float getScaleRatioX();

    float getScaleRatioY();
}
