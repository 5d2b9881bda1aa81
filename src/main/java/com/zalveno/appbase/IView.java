package com.zalveno.appbase;

/**
 * Marks a model that can be shown as an item on screen.
 */
public interface IView {
}
