/*
 * Hosts overlay views that are shown and hidden by view id, with short slide or zoom animations
 * driven by ViewPropertyAnimator. addChildView records each child's direction in a map and adds
 * the child as GONE. show and hide resolve ids through findChild, then showChild and hideChild
 * start the animations. The hiding set tracks children whose hide animation is still running, so a
 * show arriving during that time can reverse it even though the child is still VISIBLE. Children
 * implementing IViewAnimatorExChildView are told on every show and hide.
 */
package com.zalveno.tvui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Overlay whose children are shown and hidden by id, each sliding in from and out to the side its
 * AnimationDirection names (CENTER zooms, NONE just appears). Children start hidden.
 */
public class ViewAnimatorEx extends FrameLayout {

    public enum AnimationDirection {
        UP, DOWN, LEFT, RIGHT, CENTER, NONE
    }

    /** A child told when it is shown (attached) on and hidden (detached) from the overlay. */
    public interface IViewAnimatorExChildView {
        void onMaskAttached(ViewAnimatorEx playMask);

        void onMaskDetached(ViewAnimatorEx playMask);
    }

    private static final long DURATION = 250;

    /**
     * Direction per child; removeView drops the entry, and a child with no entry animates as NONE.
     */
    private final Map<View, AnimationDirection> directions = new HashMap<View, AnimationDirection>();

    /**
     * Children that are still VISIBLE but in the middle of a hide animation; cleared when the hide
     * ends or a show interrupts it.
     */
    private final Set<View> hiding = new HashSet<View>();

    public ViewAnimatorEx(Context context) {
        super(context);
    }

    public ViewAnimatorEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewAnimatorEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Adds a hidden child placed at gravity, on top of the others. */
    public void addChildView(View child, int gravity, AnimationDirection direction) {
        addChildView(child, gravity, direction, -1);
    }

    /** Adds a hidden child placed at gravity, at index among the children (-1: on top). */
    public void addChildView(View child, int gravity, AnimationDirection direction, int index) {
        if (child == null) {
            return;
        }
        // A view can have only one parent, so it is detached from any previous parent before it is
        // added here.
        if (child.getParent() instanceof ViewGroup) {
            ((ViewGroup) child.getParent()).removeView(child);
        }
        LayoutParams lp;
        // Keeps the child's requested width and height but replaces its gravity; with no params
        // the child wraps its content.
        ViewGroup.LayoutParams old = child.getLayoutParams();
        if (old != null) {
            lp = new LayoutParams(old.width, old.height, gravity);
        } else {
            lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity);
        }
        // A null direction is stored as NONE, so such a child appears and disappears without
        // animation.
        directions.put(child, direction == null ? AnimationDirection.NONE : direction);
        child.setVisibility(View.GONE);
        // Out-of-range indexes fall back to appending, e.g. index 5 with three children adds the
        // child on top instead of throwing.
        if (index < 0 || index > getChildCount()) {
            addView(child, lp);
        } else {
            addView(child, index, lp);
        }
    }

    @Override
    public void removeView(View view) {
        // Drops the child's direction entry before the view leaves the layout.
        directions.remove(view);
        super.removeView(view);
    }

    /** Shows the children with these ids; no ids shows every child. */
    public void show(int... ids) {
        // Ids that match no child resolve to null, and showChild skips them.
        if (ids == null || ids.length == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                showChild(getChildAt(i));
            }
            return;
        }
        for (int id : ids) {
            showChild(findChild(id));
        }
    }

    /** Hides the children with these ids; no ids hides every child. */
    public void hide(int... ids) {
        if (ids == null || ids.length == 0) {
            for (int i = 0; i < getChildCount(); i++) {
                hideChild(getChildAt(i));
            }
            return;
        }
        for (int id : ids) {
            hideChild(findChild(id));
        }
    }

    /** True while any child is shown. */
    public boolean isShowing() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    public boolean isShowing(int id) {
        View child = findChild(id);
        return child != null && child.getVisibility() == View.VISIBLE;
    }

    private View findChild(int id) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getId() == id) {
                return child;
            }
        }
        return null;
    }

    private void showChild(final View child) {
        // Returns early for an already visible child unless it is mid hide; hiding.remove both
        // tests for that and clears the mark, so a show reverses a running hide.
        if (child == null || (!hiding.remove(child) && child.getVisibility() == View.VISIBLE)) {
            return;
        }
        // The listener is cleared before cancel so that a pending hide's end callback, which would
        // set the child GONE, does not run.
        child.animate().setListener(null);
        child.animate().cancel();
        child.setVisibility(View.VISIBLE);
        AnimationDirection direction = directionOf(child);
        if (direction != AnimationDirection.NONE) {
            placeOutside(child, direction);
            // Animates from the offset placeOutside set back to the rest position, full scale and
            // full opacity.
            child.animate().translationX(0).translationY(0).scaleX(1f).scaleY(1f).alpha(1f)
                    .setDuration(DURATION).setListener(null).start();
        }
        // The callback fires when the show starts, not when its animation finishes.
        if (child instanceof IViewAnimatorExChildView) {
            ((IViewAnimatorExChildView) child).onMaskAttached(this);
        }
    }

    private void hideChild(final View child) {
        // Children that are already hidden are ignored, so repeated hide calls do nothing.
        if (child == null || child.getVisibility() != View.VISIBLE) {
            return;
        }
        // Stops a running show so the hide starts from wherever the child currently is.
        child.animate().cancel();
        AnimationDirection direction = directionOf(child);
        if (direction == AnimationDirection.NONE) {
            child.setVisibility(View.GONE);
        } else {
            ViewPropertyAnimator animator = child.animate().setDuration(DURATION);
            outsideTarget(child, direction, animator);
            // When the slide-out ends, the child is set GONE and its transform is reset, so a
            // later show starts from rest values.
            animator.setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    child.animate().setListener(null);
                    hiding.remove(child);
                    child.setVisibility(View.GONE);
                    resetTransform(child);
                }
            });
            // Marked before start so that a show arriving during the animation knows to reverse
            // it.
            hiding.add(child);
            animator.start();
        }
        // The detach is reported at once, while the child may still be sliding out.
        if (child instanceof IViewAnimatorExChildView) {
            ((IViewAnimatorExChildView) child).onMaskDetached(this);
        }
    }

    private AnimationDirection directionOf(View child) {
        AnimationDirection d = directions.get(child);
        return d == null ? AnimationDirection.NONE : d;
    }

    /**
     * Start of the show animation: a child that moves UP comes from below, DOWN from above, LEFT
     * from the right, RIGHT from the left; CENTER starts small and transparent.
     */
    private void placeOutside(View child, AnimationDirection direction) {
        // Falls back to the overlay's size when the child has not been laid out yet, e.g. on a
        // first show right after addChildView, so the slide still starts off the edge.
        int w = child.getWidth() > 0 ? child.getWidth() : getWidth();
        int h = child.getHeight() > 0 ? child.getHeight() : getHeight();
        switch (direction) {
            case UP:
                child.setTranslationY(h);
                break;
            case DOWN:
                child.setTranslationY(-h);
                break;
            case LEFT:
                child.setTranslationX(w);
                break;
            case RIGHT:
                child.setTranslationX(-w);
                break;
            case CENTER:
                child.setScaleX(0.5f);
                child.setScaleY(0.5f);
                child.setAlpha(0f);
                break;
            default:
                break;
        }
    }

    /** Hiding runs the show animation backwards. */
    private void outsideTarget(View child, AnimationDirection direction, ViewPropertyAnimator animator) {
        // Targets the same offsets that placeOutside starts from, e.g. a 300 px tall UP child
        // slides 300 px down; only the child's own size is used here.
        int w = child.getWidth();
        int h = child.getHeight();
        switch (direction) {
            case UP:
                animator.translationY(h);
                break;
            case DOWN:
                animator.translationY(-h);
                break;
            case LEFT:
                animator.translationX(w);
                break;
            case RIGHT:
                animator.translationX(-w);
                break;
            case CENTER:
                animator.scaleX(0.5f).scaleY(0.5f).alpha(0f);
                break;
            default:
                break;
        }
    }

    /**
     * Restores rest values so the next show, especially a NONE one, starts from an untransformed
     * child.
     */
    private void resetTransform(View child) {
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setScaleX(1f);
        child.setScaleY(1f);
        child.setAlpha(1f);
    }
}
