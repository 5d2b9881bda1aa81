/*
 * Draws one drawable as a frame over whichever child holds focus, after the children so it lies on
 * top. The drawable comes from index 0 of the FocusedLinearLayoutAttr styleable. A child
 * implementing IFocusedRect supplies its own frame area; any other child is framed by its bounds
 * grown by the drawable's padding.
 */
package com.zalveno.qdguanghan.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.qdguanghan.R;

public class FocusedLinearLayout extends LinearLayout {

    /**
     * Null when the attribute is unset, which turns frame drawing off.
     */
    private Drawable focusDrawable;

    public FocusedLinearLayout(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public FocusedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    @TargetApi(11)
    public FocusedLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // attrs is null from the one-argument constructor; recycle releases the array after the
        // drawable is read.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FocusedLinearLayoutAttr);
        focusDrawable = array.getDrawable(0);
        array.recycle();
    }

    private void drawFocusFrame(Canvas canvas) {
        // getFocusedChild gives the direct child that has or contains focus; with none, nothing is
        // drawn.
        View v = getFocusedChild();
        if (null == focusDrawable || null == v) {
            return;
        }
        Rect rect = new Rect();
        Rect paddingRect = new Rect();
        // Children implementing IFocusedRect give a rect in their own space, shifted here by the
        // child's position in this layout; those children get no drawable
        // padding.
        if (v instanceof IFocusedRect) {
            rect = ((IFocusedRect) v).getFocusedRect();
            if (null != rect) {
                rect.left += v.getLeft();
                rect.right += v.getLeft();
                rect.top += v.getTop();
                rect.bottom += v.getTop();
            }
        } else {
            focusDrawable.getPadding(paddingRect);
            rect.left = v.getLeft();
            rect.right = v.getRight();
            rect.top = v.getTop();
            rect.bottom = v.getBottom();

            rect.left -= paddingRect.left;
            rect.right += paddingRect.right;
            rect.top -= paddingRect.top;
            rect.bottom += paddingRect.bottom;
        }

        // An IFocusedRect child may return null, which skips the frame for that draw.
        if (null != rect) {
            focusDrawable.setBounds(rect);
            focusDrawable.draw(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawFocusFrame(canvas);
    }

    /**
     * Returns the frame area in the child's own coordinates, or null for no frame.
     */
    public interface IFocusedRect {
        /**
         * 获取绘制焦点框的目标区域
         */
        Rect getFocusedRect();
    }

}
