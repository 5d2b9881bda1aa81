/*
 * DetailVideoView subclass that binds content through bindContent and guards teardown with a flag,
 * so the stop and destroy steps run at most once per binding.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;

/**
 * The product preview of the detail screen (video window, segments and pictures) as named in the
 * layout: DetailVideoView bound with setContent and let go with recycle.
 */
public class PreView extends DetailVideoView {
    private boolean recycled = false;

    public PreView(Context context) {
        super(context);
    }

    public PreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setContent(GetSaleDetailData.Content content) {
        // Rebinding clears the flag, so the next recycle tears down again.
        recycled = false;
        bindContent(content);
    }

    /**
     * Stops and releases the player once (finish and onDestroy both call it).
     */
    public void recycle() {
        if (recycled) {
            return;
        }
        recycled = true;
        // A context that is not an Activity passes null to both lifecycle calls.
        Activity activity = getContext() instanceof Activity ? (Activity) getContext() : null;
        onActivityStopped(activity);
        onActivityDestroyed(activity);
    }
}
