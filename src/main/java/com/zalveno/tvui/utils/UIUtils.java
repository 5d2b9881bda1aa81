/*
 * Static helpers that walk the view tree through getParent and compute view rects in an ancestor's
 * coordinates, for containment tests, focus search, drawing order and screen checks. Each walk
 * ends when a parent is not a View, so a view outside the tree ends the loop rather than failing.
 */
package com.zalveno.tvui.utils;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * View tree and geometry helpers for the focus widgets.
 */
public class UIUtils {

    /** True when v is parent itself or lies somewhere below it. */
    public static boolean isDescendant(View parent, View v) {
        // A null on either side is never a descendant.
        if (parent == null || v == null) {
            return false;
        }
        View cur = v;
        while (cur != null) {
            if (cur == parent) {
                return true;
            }
            ViewParent p = cur.getParent();
            cur = (p instanceof View) ? (View) p : null;
        }
        return false;
    }

    public static boolean containsView(View parent, View v) {
        return isDescendant(parent, v);
    }

    public static boolean isChildView(View parent, View v) {
        return isDescendant(parent, v);
    }

    /** A descendant that is shown (itself and every parent up to parent visible). */
    public static boolean isValidDescendant(View parent, View v) {
        if (!isDescendant(parent, v)) {
            return false;
        }
        View cur = v;
        // Checks v and each ancestor below parent; the visibility of parent itself is not checked.
        while (cur != null && cur != parent) {
            if (cur.getVisibility() != View.VISIBLE) {
                return false;
            }
            ViewParent p = cur.getParent();
            cur = (p instanceof View) ? (View) p : null;
        }
        return true;
    }

    /** A descendant whose rect overlaps the parent's visible area. */
    public static boolean isVisibleIn(View parent, View v) {
        if (!isValidDescendant(parent, v)) {
            return false;
        }
        Rect r = getRelativeRect(parent, v, 0);
        if (r == null) {
            return false;
        }
        // The visible area is the parent's scroll offset plus its size, the same content
        // coordinates as the rect; edges that only touch do not count as overlap.
        return Rect.intersects(r, new Rect(parent.getScrollX(), parent.getScrollY(),
                parent.getScrollX() + parent.getWidth(), parent.getScrollY() + parent.getHeight()));
    }

    /** First focusable view in the group (depth first), or the group itself when it is focusable. */
    public static View findFocusableChild(ViewGroup group) {
        if (group == null) {
            return null;
        }
        // A focusable group returns itself unless it is FOCUS_AFTER_DESCENDANTS; then its children
        // are tried first and the group is the fallback.
        if (group.isFocusable() && group.getDescendantFocusability() != ViewGroup.FOCUS_AFTER_DESCENDANTS) {
            return group;
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Hidden children and everything below them are skipped.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (child instanceof ViewGroup) {
                View found = findFocusableChild((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            } else if (child.isFocusable()) {
                return child;
            }
        }
        return group.isFocusable() ? group : null;
    }

    /**
     * Rect of v in parent's coordinates (parent's own scroll included), grown by padding on each
     * side; null when v is not below parent.
     */
    public static Rect getRelativeRect(View parent, View v, int padding) {
        Rect rect = new Rect();
        if (!getRect(parent, v, padding, rect)) {
            return null;
        }
        return rect;
    }

    public static void getRelativeRect(View parent, View v, int padding, Rect outRect) {
        getRect(parent, v, padding, outRect);
    }

    public static void getRectInParent(View parent, View v, int padding, Rect outRect) {
        getRect(parent, v, padding, outRect);
    }

    private static boolean getRect(View parent, View v, int padding, Rect outRect) {
        // The descendant check also makes sure the upward walk below reaches parent, so its casts
        // hold and the loop ends there.
        if (parent == null || v == null || outRect == null || !isDescendant(parent, v)) {
            return false;
        }
        int left = 0;
        int top = 0;
        // v equal to parent gives a rect at 0,0 with the parent's size.
        if (v != parent) {
            left = v.getLeft();
            top = v.getTop();
            View p = (View) v.getParent();
            // Each ancestor between v and parent adds its position less its own scroll; the
            // parent's scroll is left in, so the rect is in its content coordinates.
            while (p != parent) {
                left += p.getLeft() - p.getScrollX();
                top += p.getTop() - p.getScrollY();
                p = (View) p.getParent();
            }
        }
        // Example: v at 10,20 with size 80x60 inside a child at 100,50 scrolled by 0,30, padding
        // 2, gives left 110, top 40 and the rect (108,38)-(192,102).
        outRect.set(left - padding, top - padding, left + v.getWidth() + padding, top + v.getHeight() + padding);
        return true;
    }

    /** Index of the direct child of group that holds v, or -1. */
    public static int getChildIndex(ViewGroup group, View v) {
        if (group == null || v == null) {
            return -1;
        }
        View cur = v;
        while (cur != null) {
            ViewParent p = cur.getParent();
            if (p == group) {
                return group.indexOfChild(cur);
            }
            cur = (p instanceof View) ? (View) p : null;
        }
        return -1;
    }

    /** Drawing order that puts the selected child last (on top); others keep their order. */
    public static int getDrawingOrder(int childCount, int i, int selectedIndex) {
        // Example with 5 children and selected index 1: i from 0 to 4 maps to 0,2,3,4,1, so every
        // child is drawn once and the selected one last.
        if (selectedIndex < 0 || selectedIndex >= childCount) {
            return i;
        }
        if (i == childCount - 1) {
            return selectedIndex;
        }
        if (i >= selectedIndex) {
            return i + 1;
        }
        return i;
    }

    public static boolean isViewVisible(Context context, View v) {
        return isInScreen(context, v);
    }

    /** Shown and at least partly inside the screen. */
    public static boolean isInScreen(Context context, View v) {
        // isShown needs v and all of its ancestors visible.
        if (v == null || !v.isShown()) {
            return false;
        }
        return !isOutOfScreen(context, v, 0);
    }

    /** True when v lies wholly outside the screen grown by margin on each side. */
    public static boolean isOutOfScreen(Context context, View v, int margin) {
        if (v == null) {
            return true;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int[] loc = new int[2];
        v.getLocationOnScreen(loc);
        // The screen size comes from the display metrics; a positive margin lets a view just off
        // screen still count as on it.
        Rect screen = new Rect(-margin, -margin, dm.widthPixels + margin, dm.heightPixels + margin);
        Rect r = new Rect(loc[0], loc[1], loc[0] + v.getWidth(), loc[1] + v.getHeight());
        return !Rect.intersects(screen, r);
    }

    public static int dipToPx(Context context, float dip) {
        // Rounds to the nearest pixel: 3 dip at density 1.5 is 4.5 and becomes 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
