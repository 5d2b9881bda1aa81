/*
 * Stand-in for the Dangbei ad SDK's com.dangbei.euthenia.manager.OnAdDisplayListener (an ad service
 * that no registry serves): the callbacks of an ad container, as the app implements them.
 */
package com.dangbei.euthenia.manager;

public interface OnAdDisplayListener {
    void onDisplaying();

    void onFailed(Throwable throwable);

    void onFinished();

    void onClosed();

    void onTerminated();

    void onSkipped();

    void onTriggered();
}
