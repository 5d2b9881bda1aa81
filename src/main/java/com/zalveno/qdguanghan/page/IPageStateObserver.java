/*
 * Receives integer page-state codes broadcast by MasonryPage.notifyPageState.
 */
package com.zalveno.qdguanghan.page;

public interface IPageStateObserver {
    void onPageStateChanged(int state);
}
