/*
 * A RelativeLayout used as a list item: it keeps itself as itemView, its Context, and the
 * IPlayInfo and position last given to bind, which only stores them and changes no view.
 * setPosition moves the position without new data. FocusDirection names four focus moves plus the
 * back and OK keys.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.zalveno.playerbase.IPlayInfo;

/**
 * 简单的封装一下view和数据保存对象.
 */
public class BaseItem extends RelativeLayout {
    protected View itemView;
    protected Context context;
    protected IPlayInfo data;
    private int position;

    public BaseItem(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        itemView = this;
        this.context = context;
    }

    /**
     * 绑定数据到View上
     */
    public void bind(IPlayInfo data, int position) {
        this.data = data;
        this.position = position;
    }

    public IPlayInfo getData() {
        return data;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public enum FocusDirection {
        FOCUS_UP, FOCUS_DOWN, FOCUS_RIGHT, FOCUS_LEFT, KEYCODE_BACK, FOCUS_OK,
    }
}
