/*
 * Binding contract for grid cells; the calls run in the order reset, then refresh, then loadImage.
 */
package com.zalveno.qdguanghan.ui;

/**
 * A grid cell that is bound in steps: reset clears it, refresh writes the texts of its content and
 * loadImage fetches its picture (once until the next reset).
 */
public interface IMaskable {
    void reset();

    void refresh();

    void loadImage();
}
