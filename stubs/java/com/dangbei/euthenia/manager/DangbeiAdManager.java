/*
 * Stand-in for the Dangbei ad SDK's com.dangbei.euthenia.manager.DangbeiAdManager (an ad service
 * that no registry serves): only the members the app calls. It has no ads: every splash container
 * it makes reports failure, so the app falls back to its own splash and ads.
 */
package com.dangbei.euthenia.manager;

import android.app.Activity;
import android.app.Application;

import com.dangbei.euthenia.ui.IAdContainer;

public class DangbeiAdManager {
    private static final DangbeiAdManager INSTANCE = new DangbeiAdManager();

    private DangbeiAdManager() {
    }

    public static void init(Application application, String appKey, String appSecret, String channel) {
    }

    public static DangbeiAdManager getInstance() {
        return INSTANCE;
    }

    public IAdContainer createSplashAdContainer(Activity activity) {
        return new IAdContainer() {
            private OnAdDisplayListener listener;

            @Override
            public void setOnAdDisplayListener(OnAdDisplayListener listener) {
                this.listener = listener;
            }

            @Override
            public void open() {
                if (listener != null) {
                    listener.onFailed(new IllegalStateException("no ad (Dangbei ad SDK stand-in)"));
                }
            }
        };
    }
}
