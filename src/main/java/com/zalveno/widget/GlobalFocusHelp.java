/*
 * Extends LayoutFocusHelper to draw the focus highlight for one container, with two modes. The
 * normal mode defers to the base class. The locked mode draws the shadow and highlight drawables
 * at a stored rect, and only while the container has focus. computeFocusRect places the rect
 * relative to the container and sizes it from the view's visible bounds, keeping the view's aspect
 * ratio.
 */
package com.zalveno.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.utils.Log;
import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.utils.UIUtils;

public class GlobalFocusHelp extends LayoutFocusHelper {
    private ViewGroup container;

    public GlobalFocusHelp(ViewGroup container) {
        super(container);
        this.container = container;
    }

    @Override
    public void setFocusHighlightDrawable(int resId) {
        super.setFocusHighlightDrawable(resId);
        if (container != null && resId > 0)
            focusDrawable = container.getContext().getResources()
                    .getDrawable(resId);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        Log.d("GlobalFocusHelp", "dispatchDraw:" + drawFocus);
        // With drawFocus false, nothing moves with focus. The stored locked rect is drawn only
        // while the container has or is focus.
        if (drawFocus)
            super.dispatchDraw(canvas);
        else if (container != null
                && (container.hasFocus() || container.isFocused()))
            drawLockedFocus(canvas, lockedFocusRect);
    }

    public void drawLockedFocus(Canvas canvas, Rect lockedRect) {
        Log.d("GlobalFocusHelp", "drawLockedFocus:" + lockedRect);
        // The shadow is drawn first so the highlight lies on top.
        if (lockedFocusDrawable != null) {
            drawFocusDrawable(canvas, lockedRect, lockedFocusDrawable);
        }

        if (focusDrawable != null) {
            drawFocusDrawable(canvas, lockedRect, focusDrawable);
        }
    }

    @Override
    protected void computeFocusRect(View focusedView, Rect outRect) {
        if (focusedView == null || outRect == null)
            return;

        // 不是容器内的控件，不绘制焦点框
        if (UIUtils.isDescendant(container, focusedView) == false)
            return;
        int offsetX = 0;
        int offsetY = 0;
        int width = 0;
        int height = 0;

        final int[] loc = new int[2];
        // For a Win8FocusScrollView, the origin is its scrolled first child minus padding, so the
        // rect stays correct after scrolling.
        if (container instanceof Win8FocusScrollView) {
            container.getChildAt(0).getLocationInWindow(loc);
            loc[0] -= container.getPaddingLeft();
            loc[1] -= container.getPaddingTop();
        } else {
            container.getLocationInWindow(loc);
        }
        final int[] xy = new int[2];
        focusedView.getLocationInWindow(xy);
        focusedView.getGlobalVisibleRect(outRect, new Point(0, 0));
        offsetX = xy[0] - loc[0];
        offsetY = xy[1] - loc[1];
        width = focusedView.getWidth();
        height = focusedView.getHeight();
        int scaledWidth = outRect.width();
        int scaledHeight = outRect.height();

        // The on-screen size may differ from the layout size, for example when the view is scaled.
        // The larger ratio is applied to both axes: a 100x50 view visible as 120x55 gives ratios
        // 1.2 and 1.1, so the rect becomes 120x60.
        float widthScale = (float) scaledWidth / (float) width;
        float heightScale = (float) scaledHeight / (float) height;
        if (widthScale > heightScale) {
            scaledHeight = (int) (height * widthScale);
        } else {
            scaledWidth = (int) (width * heightScale);
        }

        outRect.left = offsetX;
        outRect.top = offsetY;
        outRect.right = outRect.left + scaledWidth;
        outRect.bottom = outRect.top + scaledHeight;
    }

    private boolean drawFocus = true;
    private Drawable focusDrawable;
    private Rect lockedFocusRect = new Rect();
    private Drawable lockedFocusDrawable;

    /**
     * lock true sets drawFocus true, which is normal drawing; false switches to locked drawing.
     * The stored rect changes only for false with a non-null rect, so setFocusLocked(false, null)
     * keeps the previous rect.
     */
    public void setFocusLocked(boolean lock, Rect lockedRect) {
        this.drawFocus = lock;
        if (lock == false) {
            if (lockedRect != null) {
                lockedFocusRect.set(lockedRect);
            }
        } else {
            Log.d("GlobalFocusHelp", "setDrawFocus...true");
        }
    }

    @Override
    public void setFocusShadowDrawable(int resId) {
        super.setFocusShadowDrawable(resId);
        if (container != null && resId > 0)
            lockedFocusDrawable = container.getContext().getResources()
                    .getDrawable(resId);
    }

    public boolean isDrawingFocus() {
        return drawFocus;
    }

    public void setFocusDrawing(boolean bDrawFocus) {
        setFocusLocked(bDrawFocus, null);
    }
}
