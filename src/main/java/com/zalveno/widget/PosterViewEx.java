/*
 * A rounded frame that inflates the layout from getLayoutRes into itself, keeps the foreground
 * image, title and ViewStub found there, and makes itself focusable. It reports itself as the
 * focus position view with radius 0, and with a round focus resource of -1 until setRoundFocus
 * sets one.
 */
package com.zalveno.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.cvte.shop.R;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.tvui.widget.RoundedFrameLayout;

/**
 * 海报组件，附带一个标题视图。
 */
public class PosterViewEx extends RoundedFrameLayout implements IFocusPos {

    private ImageView foregroundView = null;
    private TextView titleView = null;
    private ViewStub viewStub = null;
    private int roundFocusRes = -1;		// 自定义圆角聚焦框资源id
    protected boolean loadOnDeAttach = true;

    public PosterViewEx(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * 初始化资源。
     */
    private void initViews(Context context) {
        // Runs from the constructor, so a subclass's getLayoutRes override runs before that
        // subclass's own fields are initialised. The layout must provide foreground, title and
        // viewStub ids of the matching types or the casts fail; a missing id leaves its field
        // null.
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(getLayoutRes(), this);
        foregroundView = (ImageView) this.findViewById(R.id.foreground);
        titleView = (TextView) this.findViewById(R.id.title);
        viewStub = (ViewStub) this.findViewById(R.id.viewStub);
        setFocusable(true);
    }

    @Override
    public View getFocusPosView() {
        return this;
    }

    /**
     * 位置变化回调，默认空实现
     */
    public void onPosChanged(boolean paging, int newPos) {
    }

    /**
     * 获取前景图。
     */
    public ImageView getForegroundView() {
        return foregroundView;
    }

    /**
     * 布局资源id。
     */
    public int getLayoutRes() {
        return R.layout.tvui_view_poster_ex;
    }

    @Override
    public int getRoundFocusRes() {
        return roundFocusRes;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    /**
     * 获取标题视图。
     */
    public TextView getTitleView() {
        return titleView;
    }

    /**
     * 获取ViewStub
     */
    public ViewStub getViewStub() {
        return viewStub;
    }
    /**
     * @param loadOnDeAttach 默认为true
     */
    public void setLoadOnDeAttach(boolean loadOnDeAttach) {
        this.loadOnDeAttach = loadOnDeAttach;
    }

    /**
     * 设置自定义的聚焦框资源
     */
    public void setRoundFocus(int res) {
        roundFocusRes = res;
    }
}
