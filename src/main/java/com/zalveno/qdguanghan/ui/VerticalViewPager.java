/*
 * Keeps ViewPager's horizontal paging logic but makes it vertical in two places. A page
 * transformer moves each page along Y instead of X. Touch handling swaps the event's axes so that
 * a vertical drag reads as a horizontal one. Key handling is replaced entirely by a version that
 * pages only on up and down.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/**
 * ViewPager whose pages are stacked vertically: pages slide up and down, DPAD_UP / DPAD_DOWN
 * that the page does not use turn the page, and LEFT / RIGHT are left to the screen (they never
 * turn a page).
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    private static class VerticalPageTransformer implements PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            // Pages more than one page away are hidden. Position 0 is the page on screen, and -1
            // and 1 are its neighbours.
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                // undo the horizontal slide and slide vertically instead
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(position * view.getHeight());
            }
        }
    }

    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width > 0 && height > 0) {
            // The axes are swapped in proportion to the view size: in a 1920x1080 view, y = 540
            // becomes x = 960.
            float newX = (ev.getY() / height) * width;
            float newY = (ev.getX() / width) * height;
            ev.setLocation(newX, newY);
        }
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swapping a second time restores the original coordinates, so whoever handles the event
        // next sees it unchanged.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Only key-down events turn a page, once per event.
        if (event.getAction() != KeyEvent.ACTION_DOWN || getAdapter() == null) {
            return false;
        }
        int current = getCurrentItem();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_UP:
                // On the first page, UP returns false, so the key is not consumed here.
                if (current > 0) {
                    setCurrentItem(current - 1, true);
                    return true;
                }
                return false;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (current < getAdapter().getCount() - 1) {
                    setCurrentItem(current + 1, true);
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
