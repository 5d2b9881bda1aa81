/*
 * Lets a page item report its index among the items of its page.
 */
package com.zalveno.widget;

/**
 * An item of a metro page that knows its position among the page's items.
 */
public interface IWin8PageItem {
    int getItemPosition();
}
