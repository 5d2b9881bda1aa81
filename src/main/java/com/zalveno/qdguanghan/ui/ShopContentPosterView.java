/*
 * Adds no members of its own to ContentPosterView. Because it is abstract, it can only be created
 * as a subclass.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;

/**
 * Content poster of a shop item (created as an anonymous subclass by the page items that show one
 * product poster).
 */
public abstract class ShopContentPosterView extends ContentPosterView {

    public ShopContentPosterView(Context context) {
        super(context);
    }
}
