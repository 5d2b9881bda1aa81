/*
 * Overrides focus search for D-pad navigation. An upward move that finds no new target while a
 * scrollable Win8ViewPager has focus posts EVENT_SHOW_TOP. An upward move that would leave the
 * LinearLayout child is kept on that child. onViewAdded records the LinearLayout and Win8ViewPager
 * children that focusSearch reads.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.EventEnum;
import com.zalveno.widget.Win8ViewPager;

import org.greenrobot.eventbus.EventBus;

public class MainLinearLayout extends LinearLayout {
    private View childLayout;
    private Win8ViewPager viewPager;

    public MainLinearLayout(Context context) {
        super(context);
    }

    public MainLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MainLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    public View focusSearch(View focused, int direction) {
        final View nextView = super.focusSearch(focused, direction);
        boolean isInTopView = false;
        switch (direction) {
            case FOCUS_UP: {
                // The pager counts as at the top when the upward search found nothing new, meaning
                // null or the same focused view, while it has focus and canScrollPage is true.
                if ((focused == nextView || nextView == null) && viewPager != null && viewPager.hasFocus() && viewPager.canScrollPage()) {
                    isInTopView = true;
                } else if (childLayout.hasFocus()) {
                    // 焦点将离开子布局时留在子布局上
                    if (!UIUtils.isDescendant(childLayout,nextView)) {
                        return childLayout;
                    }
                }
                break;
            }
        }

        if (isInTopView) {
            EventBus.getDefault().post(EventEnum.EVENT_SHOW_TOP);//通知显示顶部栏
            if (nextView != null) {
                return nextView;
            }
            // With no target, childLayout is returned so focus still lands somewhere after the
            // top-bar event.
            return childLayout;
        }
        return nextView;
    }


    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child instanceof LinearLayout) {
            // A later child of the same kind replaces the earlier one, so only the most recently
            // added LinearLayout and pager are kept.
            childLayout = child;
        } else if (child instanceof Win8ViewPager) {
            viewPager = (Win8ViewPager) child;
        }

    }
}
