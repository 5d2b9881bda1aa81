/*
 * Abstract base for grid-style pages built on DynamicWin8ScrollView. It stores cell width, height
 * and gap, left and right scroll padding, the ViewPager hosting the page and a page id. Subclasses
 * read and set these through protected accessors. Each value stays 0, and the ViewPager stays
 * null, until a setter runs.
 */
package com.zalveno.qdguanghan.page;

import android.support.v4.view.ViewPager;

import com.zalveno.appbase.activity.IActivityObserver;
import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.widget.DynamicWin8ScrollView;
import com.zalveno.tvui.widget.DynamicWin8View;

/**
 * MetroStype: 矩形框风格的页面
 *
 */
public abstract class MetroPage extends DynamicWin8ScrollView implements IActivityObserver,
        IPage, OnMovingFocusListener {
    private static int nextPageId = 112233;

    /** 单元格宽度 */
    private int cellWidth;
    /** 单元格高度 */
    private int cellHeight;
    /** 单元格间距 */
    private int cellGap;
    /** 跟手指的偏移量 */
    private int leftScrollPadding;
    private int rightScrollPadding;

    /**
     * Set by the page's container through setViewPager; until then getViewPager returns null.
     */
    private ViewPager viewPager;

    private int metroPageId;

    public MetroPage(android.content.Context context) {
        super(context);
    }

    public MetroPage(android.content.Context context, android.util.AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 获取 单元格间距
     */
    protected int getCellGap() {
        return cellGap;
    }

    /**
     * 获取 单元格高度
     */
    protected int getCellHeight() {
        return cellHeight;
    }

    /**
     * 获取 单元格 宽度
     */
    protected int getCellWidth() {
        return cellWidth;
    }

    /**
     * 获取 向左一格跟手指的偏移量
     */
    protected int getLeftScrollPadding() {
        return leftScrollPadding;
    }

    /**
     * 获取 页面id
     */
    public int getMetroPageId() {
        return metroPageId;
    }

    /**
     * 获取 向右一格跟手指的偏移量
     */
    protected int getRightScrollPadding() {
        return rightScrollPadding;
    }

    /**
     * 获取 viewpager
     */
    protected ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * 设置 单元格间距
     */
    protected void setCellGap(int cellGap) {
        this.cellGap = cellGap;
    }

    /**
     * 设置 单元格高度
     */
    protected void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    /**
     * 设置 单元格宽度
     */
    protected void setCellWidth(int cellWidth) {
        this.cellWidth = cellWidth;
    }

    /**
     * 设置 向左一格跟手指的偏移量
     */
    protected void setLeftScrollPadding(int leftScrollPadding) {
        this.leftScrollPadding = leftScrollPadding;
    }

    /**
     * 设置 向右一格跟手指的偏移量
     */
    protected void setRightScrollPadding(int rightScrollPadding) {
        this.rightScrollPadding = rightScrollPadding;
    }

    /**
     * 设置 页面container
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    /**
     * A non-static inner class that adds nothing to Win8ChildViewProvider. Each instance needs an
     * enclosing MetroPage, so it can reach that page's fields and methods.
     */
    public abstract class MetroPageChildViewProvider implements DynamicWin8View.Win8ChildViewProvider{

    }
}
