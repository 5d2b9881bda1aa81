/*
 * Wraps a live channel container inflated from a layout and passes menu visibility changes, key
 * presses, the live flag and the play controller on to it. Showing the menu asks the container to
 * refresh its data, and hiding it asks the container to sync with the controller.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalveno.playerbase.IPlayController;
import com.zalveno.qdguanghan.R;

/**
 * 直播底部管界面
 */
public class LiveChannelLayout extends LinearLayout {
    private LiveChannelContainer liveContainer;
    public LiveChannelLayout(Context context) {
        super(context);
        initView(context);
    }

    public LiveChannelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveChannelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.layout_menu_container, this);
        // The cast assumes the inflated layout holds a LiveChannelContainer with this id, and
        // every other method uses it without a null check.
        liveContainer=(LiveChannelContainer) findViewById(R.id.menu_live_container);
    }
    public void showMenu() {
        liveContainer.onDataUpdated();
    }

    public void hideMenu() {
        liveContainer.syncWithController();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The container's return value is ignored, so key handling always falls through to the
        // LinearLayout default below.
        liveContainer.onKeyDown(keyCode, event);

        return super.onKeyDown(keyCode, event);
    }

    public void setLiveEnabled(boolean b) {
        liveContainer.setLiveEnabled(b);
    }

    public void setPlayController(IPlayController playController) {
        liveContainer.setPlayController(playController);
    }
}
