/*
 * Scrolls a RecyclerView whenever a child asks to be shown, so that the child lines up according
 * to a chosen gravity. The scroll distance is computed from the child's target rect, the padded
 * parent bounds and the child's adapter position. It is applied with smoothScrollBy unless smooth
 * scrolling is off or the request is immediate.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class GravityLinearLayoutManager extends LinearLayoutManager {
    /**
     * When false, every scroll jumps with scrollBy.
     */
    private boolean smoothScroll = true;

    /**
     * Horizontally, CENTER, CENTER_HORIZONTAL and LEFT are handled; vertically, only CENTER and
     * CENTER_VERTICAL. Other values give middle items no scroll on that axis.
     */
    private int gravity = Gravity.CENTER;

    public void setSmoothScroll(boolean smoothScroll) {
        this.smoothScroll = smoothScroll;
    }

    public GravityLinearLayoutManager(Context context) {
        super(context);
        initLayout();
    }

    public GravityLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        initLayout();
    }

    public GravityLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initLayout();
    }

    private void initLayout() {

    }

    /**
     * 设置对齐方式
     * @param gravity 对齐方式
     */
    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    /**
     * The first and the last item are just brought on-screen;
     * any other item is aligned according to the gravity.
     */
    @Override
    public boolean requestChildRectangleOnScreen(RecyclerView parent, View child, Rect rect, boolean immediate) {
        int parentLeft = getPaddingLeft();
        int parentTop = getPaddingTop();
        int parentRight = getWidth() - getPaddingRight();
        int parentBottom = getHeight() - getPaddingBottom();
        // The target rect is in the child's coordinates, so the child's position moves it into the
        // parent's.
        int childLeft = child.getLeft() + rect.left;
        int childTop = child.getTop() + rect.top;
        int childRight = childLeft + rect.width();
        int childBottom = childTop + rect.height();
        // Each is negative when the rect overhangs the start padding, positive when it overhangs
        // the end, and zero when it is inside.
        int offScreenLeft = Math.min(0, childLeft - parentLeft);
        int offScreenTop = Math.min(0, childTop - parentTop);
        int offScreenRight = Math.max(0, childRight - parentRight);
        int offScreenBottom = Math.max(0, childBottom - parentBottom);
        // The left edge the child would have if centred. With a parent 1000 wide and a child 200
        // wide at left 700, this is 400, and dx = 300 scrolls the content left.
        int childLeft2Center = parent.getWidth()/2 - child.getWidth()/2;
        int childTop2Center = parent.getHeight()/2 - child.getHeight()/2;
        int offset_x = parent.getWidth()/2;
        int offset_y = parent.getHeight()/2;
        int child_offset_x = child.getWidth()/2;
        int child_offset_y = child.getHeight()/2;
        int index = parent.getChildAdapterPosition(child);
        // An unbound child, with adapter position -1, is treated as a middle item.
        int last = parent.getAdapter().getItemCount() - 1;
        int dx, dy;

        if (index != 0 && index != last) {
            switch (gravity) {
                case Gravity.CENTER_HORIZONTAL:
                case Gravity.CENTER:
                    dx = childLeft - childLeft2Center;
                    break;
                case Gravity.LEFT:
                    dx = childLeft - parentLeft;
                    break;
                default:
                    dx = 0;
                    break;
            }
        } else if (getLayoutDirection() == 1) {   // right-to-left layout
            // Right-to-left: overflow past the right edge wins. Otherwise the scroll moves toward
            // the left edge only until the right edge lines up, and not at all when the child
            // already fits.
            dx = offScreenRight != 0 ? offScreenRight : Math.max(offScreenLeft, childRight - parentRight);
        } else {
            // Left-to-right: overflow past the start wins. Otherwise the scroll moves forward by
            // the end overflow but never so far that the start edge leaves; a child 20 px inside
            // on the left and 50 px past on the right gives dx = min(20, 50) = 20.
            dx = offScreenLeft != 0 ? offScreenLeft : Math.min(childLeft - parentLeft, offScreenRight);
        }

        if (index != 0 && index != last) {
            switch (gravity) {
                case Gravity.CENTER_VERTICAL:
                case Gravity.CENTER:
                    dy = childTop - childTop2Center;
                    break;
                default:
                    dy = 0;
                    break;
            }
        } else {
            // The same start-first rule applies vertically for the first and last items.
            dy = offScreenTop != 0 ? offScreenTop : Math.min(childTop - parentTop, offScreenBottom);
        }

        // Returns true only when a scroll was started.
        if (dx != 0 || dy != 0) {
            if (smoothScroll && !immediate)
                parent.smoothScrollBy(dx, dy);
            else
                parent.scrollBy(dx, dy);
            return true;
        }
        return false;
    }
}
