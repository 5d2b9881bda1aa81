/*
 * Lays its children out as a vertical loop around a selected child: the selected one is centered,
 * some of the children before it in index order stack above, and the rest after it stack below,
 * wrapping past either end of the child list. Selection, focus drawing, key handling and drawing
 * order are handed to focusHelper. When the helper consumes DPAD up or down, the layout requests a
 * new layout. Just before the next frame it then slides every child from a shifted offset back to
 * zero, so the loop appears to scroll. wrapIndex supplies the circular index arithmetic for both
 * layout and animation.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

/**
 * 一个像轮播列表一样的ViewGroup
 */
public class FocusLoopLayout extends ViewGroup {
    private LayoutFocusHelper focusHelper;

    @SuppressWarnings("unused")
    protected FocusLoopLayout() {
        super(null);
    }

    /**
     * EXACTLY and AT_MOST specs both give their full size; UNSPECIFIED gives 0, so the layout is
     * then measured zero wide.
     */
    private int measureWidth(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int widthSize = MeasureSpec.getSize(measureSpec);
        Log.i("FocusLoopLayout", "widthSize:" + widthSize);

        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return widthSize;
            default:
                return 0;
        }
    }

    /**
     * Circular index, with start expected in 0..size-1. A non-positive offset is first raised by a
     * multiple of size so it is no longer negative. Example: size 5, start 1, offset -3 becomes -3
     * + 5*(8/5) = 2, giving (1+2)%5 = 3. An offset of 0 returns start, and an empty list gives 0.
     */
    private int wrapIndex(int size, int start, int offset) {
        if (size == 0) {
            return 0;
        }
        if (offset <= 0) {
            offset += size * ((size - offset) / size);
        }
        return (start + offset) % size;
    }

    private void animateScroll(boolean next) {
        // The work is done in a pre-draw listener, so it reads the children after the layout that
        // onKeyDown requests has placed them around the current selection.
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @SuppressLint("NewApi")
            @Override
            public boolean onPreDraw() {
                // Removing itself first makes the listener run for a single frame.
                observer.removeOnPreDrawListener(this);

                int selected = getSelectedViewIndex();
                int count = getChildCount();
                View v = getChildAt(selected); // 选中View

                // The shift is half the summed heights of the selected child and the child before
                // it when next is true, or the one after it otherwise. Example: a selected child
                // 100 px tall and a previous one 80 px tall give -(80+100)/2 = -90.
                int offset = next ?
                        -(getChildAt(wrapIndex(count, selected, -1)).getMeasuredHeight() + v.getMeasuredHeight()) :
                        getChildAt(wrapIndex(count, selected, 1)).getMeasuredHeight() + v.getMeasuredHeight();
                offset /= 2;

                boolean needAddListener = true;

                for (int i = 0; i < getChildCount(); i++) {
                    View vv = getChildAt(i);
                    // 先移动到原来的位置，然后再回移，相当于实现了上下滚动的效果
                    vv.setTranslationY(-offset);
                    // Each child starts shifted by -offset (90 px down in the example) and
                    // animates back to 0 over 300 ms.
                    vv.animate().setDuration(300).translationY(0);
                    // Only the first child's animator gets the end listener, so invalidate runs
                    // once when the slide ends rather than once per child.
                    if (needAddListener) {
                        needAddListener = false;
                        vv.animate().setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                invalidate();
                            }
                        });
                    }
                }
                // Returning true lets this frame draw.
                return true;
            }
        });
    }

    /**
     * Places the children in this view's own coordinates at the left padding, with the selected
     * child centered vertically. Example with 5 children and index 2 selected: child 1 goes above,
     * and children 3, 4 and 0 follow below in that order.
     */
    private void layoutChildren(boolean changed, int l, int t, int r, int b) {
        Log.i("FocusLoopLayout", "l:" + l + ", t:" + t + ", r:" + r + ", b:" + b);
        int selected = getSelectedViewIndex();
        View v = getChildAt(selected);
        int top = (b - t) / 2 - v.getMeasuredHeight() / 2;
        int count = getChildCount();

        // 布局好选中View
        v.layout(getPaddingLeft(), top, getPaddingLeft() + v.getMeasuredWidth(), top + v.getMeasuredHeight());
        // 放置选中View上方的子View
        int step = 1;
        int tail = top;
        int next;
        while (step < count) {
            next = wrapIndex(count, selected, -step);
            View vv = getChildAt(next);
            vv.layout(getPaddingLeft(), tail - vv.getMeasuredHeight(), getPaddingLeft() + vv.getMeasuredWidth(), tail);
            tail -= vv.getMeasuredHeight();
            // Stops once step reaches count/2, so the top gets count/2 - 1 children, but at least
            // one when there are two or more. step counts the children placed so far, the selected
            // one included.
            if (++step >= count / 2)
                break;
        }

        // 剩余的子View放置在选中View下方
        int below = 0;
        tail = top + v.getMeasuredHeight();
        // Fills the remaining count - step children below, in rising index order from the selected
        // one.
        while (step < count) {
            next = wrapIndex(count, selected, ++below);
            View vv = getChildAt(next);
            vv.layout(getPaddingLeft(), tail, getPaddingLeft() + vv.getMeasuredWidth(), tail + vv.getMeasuredHeight());
            tail += vv.getMeasuredHeight();
            ++step;
        }
    }

    private int measureHeight(int measureSpec) {
        int mode = MeasureSpec.getMode(measureSpec);
        int heightSize = MeasureSpec.getSize(measureSpec);
        Log.i("FocusLoopLayout", "heightSize:" + heightSize);
        switch (mode) {
            case MeasureSpec.EXACTLY:
            case MeasureSpec.AT_MOST:
                return heightSize;
            default:
                return 0;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The focus highlight is drawn after the children so it lies over them.
        super.dispatchDraw(canvas);
        focusHelper.drawFocus(canvas);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Android consults this only when custom child drawing order is enabled.
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    public int getSelectedViewIndex() {
        return focusHelper.getSelectedViewIndex();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
                                  Rect previouslyFocusedRect) {
        focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys the helper does not consume go to the base class.
        if (!focusHelper.onKeyDown(keyCode, event)) {
            return super.onKeyDown(keyCode, event);
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                animateScroll(false);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                animateScroll(true);
                break;
            default:
                // Other consumed keys return true with no relayout or animation.
                return true;
        }
        // The new layout places the children before the pending pre-draw listener animates them.
        requestLayout();
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (!focusHelper.onKeyUp(keyCode, event)) {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            // With no selection yet, index 0 is selected and nothing is placed in this pass; the
            // children are positioned on a later layout.
            if (getSelectedViewIndex() < 0) {
                setSelectedViewIndex(0);
            } else {
                layoutChildren(changed, l, t, r, b);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int measureWidth = measureWidth(widthMeasureSpec);
        int measureHeight = measureHeight(heightMeasureSpec);
        // Children are measured with this layout's own specs, so each may be as large as the whole
        // layout.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /**
     * 设置选中View的绘制是否排除padding区域
     *
     * @param exclude padding区域是否不参与绘制
     */
    public void setExcludePadding(boolean exclude) {
        focusHelper.setExcludePadding(exclude);
    }

    public void setFocusHighlightDrawable(int resId) {
        focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusShadowDrawable(int resId) {
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setKeepFocus(boolean keepFocus) {
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setOnChildViewSelectedListener(
            OnChildViewSelectedListener listener) {
        focusHelper.setOnChildViewSelectedListener(listener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        focusHelper.setOnMovingFocusListener(listener);
    }

    /**
     * 设置选中View
     *
     * @param index 选中View的索引
     */
    public void setSelectedViewIndex(int index) {
        focusHelper.setSelectedViewIndex(index);
    }

}
