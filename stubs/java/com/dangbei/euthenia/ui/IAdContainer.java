/*
 * Stand-in for the Dangbei ad SDK's com.dangbei.euthenia.ui.IAdContainer (an ad service that no
 * registry serves): an ad container the app opens; only the members the app calls.
 */
package com.dangbei.euthenia.ui;

import com.dangbei.euthenia.manager.OnAdDisplayListener;

public interface IAdContainer {
    void setOnAdDisplayListener(OnAdDisplayListener listener);

    void open();
}
