/*
 * Collects entries of view, side, start and target, then drives them all with one ValueAnimator
 * running from 0 to 1. On each frame, every entry's margin is set by linear interpolation and its
 * layout params are reassigned so the view is laid out again. The setters return this for
 * chaining. start must come after the addItem calls. The entries stay in the list, so another
 * start replays the same from and to values.
 */
package com.zalveno.tools.anim;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.animation.TimeInterpolator;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Animates views' layout margins (one side each) from their current value to a target, all
 * together in one animator.
 */
public class MarginAnimHelper {

    public enum Direction {
        LEFT, TOP, RIGHT, BOTTOM
    }

    public interface AnimatorListener {
        void onAnimationStart();

        void onAnimationEnd();
    }

    /**
     * One animated margin. Its from value is read when the item is added, not when the animation
     * starts.
     */
    private static class Item {
        final View view;
        final Direction direction;
        final int from;
        final int to;

        Item(View view, Direction direction, int from, int to) {
            this.view = view;
            this.direction = direction;
            this.from = from;
            this.to = to;
        }
    }

    private final List<Item> items = new ArrayList<Item>();
    /**
     * Milliseconds.
     */
    private long duration = 300;
    /**
     * Null leaves the animator's default interpolator in place.
     */
    private TimeInterpolator interpolator;
    private AnimatorListener listener;

    public MarginAnimHelper setListener(AnimatorListener listener) {
        this.listener = listener;
        return this;
    }

    public MarginAnimHelper setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public MarginAnimHelper setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    /** Moves the view's margin on that side to target px; views without margin params are skipped. */
    public MarginAnimHelper addItem(View view, Direction direction, int target) {
        if (view != null && view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // If the margin changes between this call and start, the first frame jumps back to the
            // value read here.
            items.add(new Item(view, direction, getMargin((ViewGroup.MarginLayoutParams) view.getLayoutParams(), direction), target));
        }
        return this;
    }

    public void start() {
        // The animated value is a fraction, which each item maps onto its own range.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(duration);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float f = (Float) animation.getAnimatedValue();
                for (Item item : items) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) item.view.getLayoutParams();
                    // Example: from 20 to 100 at f = 0.5 gives 20 + 0.5 * 80 = 60. The int cast
                    // drops any fraction.
                    setMargin(lp, item.direction, (int) (item.from + f * (item.to - item.from)));
                    // Reassigning the same params object is what requests a new layout; changing
                    // the fields alone does not.
                    item.view.setLayoutParams(lp);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The listener is read when the callback fires, so setListener after start still
                // takes effect.
                if (listener != null) {
                    listener.onAnimationStart();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    /**
     * BOTTOM falls to the default branch, and setMargin uses the same mapping.
     */
    private static int getMargin(ViewGroup.MarginLayoutParams lp, Direction d) {
        switch (d) {
            case LEFT:
                return lp.leftMargin;
            case TOP:
                return lp.topMargin;
            case RIGHT:
                return lp.rightMargin;
            default:
                return lp.bottomMargin;
        }
    }

    private static void setMargin(ViewGroup.MarginLayoutParams lp, Direction d, int value) {
        switch (d) {
            case LEFT:
                lp.leftMargin = value;
                break;
            case TOP:
                lp.topMargin = value;
                break;
            case RIGHT:
                lp.rightMargin = value;
                break;
            default:
                lp.bottomMargin = value;
                break;
        }
    }
}
