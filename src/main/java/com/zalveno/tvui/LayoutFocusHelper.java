/*
 * Tracks one selected child of a container view and draws a highlight frame that slides over it.
 * Arrow keys pick the next child by a score over child centres, and moveFocusTo saves the last
 * drawn frame as the slide's start. Each dispatchDraw then interpolates from that saved frame to
 * the selected view's current rect, invalidating until the slide ends. The key, selection and
 * drawing paths share selectedView, drawRect and the animating flag, so the frame only advances
 * when the container redraws. An index that is out of range is parked and applied on the next
 * focus gain.
 */
package com.zalveno.tvui;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.tvui.widget.IFocusPos;

import java.util.ArrayList;

/**
 * Focus engine shared by the focus layouts: keeps one selected child of a container, moves the
 * selection on D-pad keys, draws a highlight (and shadow) frame over it that slides from the old
 * selection to the new one, scales the selected child and draws it last.
 * <p>
 * The container forwards dispatchDraw (after its children), getChildDrawingOrder, onFocusChanged
 * and onKeyDown/onKeyUp here, and enables children drawing order.
 */
public class LayoutFocusHelper {

    /**
     * The view whose direct children are selected; all rects are computed in its content
     * coordinates.
     */
    protected final ViewGroup container;

    private Drawable highlightDrawable;
    private Drawable shadowDrawable;
    /**
     * Milliseconds for both the frame slide and the scale animation; zero or less makes both jump
     * at once.
     */
    private long movingDuration = 150;
    /**
     * When set, the frame keeps drawing and the selected child stays scaled after the container
     * loses focus.
     */
    private boolean keepFocus;
    private boolean excludePadding;
    /**
     * Scale given to the selected child; 1.0 on both axes turns scaling off entirely in
     * applyScale.
     */
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private boolean focusEnabled = true;
    /**
     * Pixel shift added to the frame rect, truncated to int before drawing.
     */
    private float highlightOffsetX;
    private float highlightOffsetY;
    private boolean shimmerEnabled;

    /**
     * May be a direct child or a deeper descendant; directChildOf maps it to its direct child when
     * an index is needed.
     */
    private View selectedView;
    /** Index asked for before the child exists; used when the container gains focus. */
    private int pendingIndex = -1;
    /**
     * Set on centre/enter down so that onKeyUp clicks only when the press also started here.
     */
    private boolean keyPressed;

    private OnChildViewSelectedListener selectedListener;
    private OnMovingFocusListener movingListener;

    /**
     * Frame at the start of the current slide, copied from drawRect in startMoving.
     */
    private final Rect fromRect = new Rect();
    private final Rect toRect = new Rect();
    /**
     * Frame drawn on the last pass; it becomes the next slide's starting point.
     */
    private final Rect drawRect = new Rect();
    /**
     * False until a frame has been drawn and again after the selection vanishes; while false the
     * next move jumps instead of sliding.
     */
    private boolean hasDrawnRect;
    private boolean animating;
    /**
     * uptimeMillis at which the current slide began.
     */
    private long startTime;

    public LayoutFocusHelper(ViewGroup container) {
        this.container = container;
    }

    // ---------------------------------------------------------------- drawing

    /** Draws the focus frame; call after the container's children are drawn. */
    public void drawFocus(Canvas canvas) {
        dispatchDraw(canvas);
    }

    /**
     * Must run on every container draw; while a slide runs it invalidates the container so it is
     * called again until percent reaches 1.
     */
    public void dispatchDraw(Canvas canvas) {
        if (!focusEnabled || container == null) {
            return;
        }
        View view = selectedView;
        // A selected view that was removed or hidden clears hasDrawnRect, so the next selection
        // appears in place rather than sliding from an old rect.
        if (view == null || !UIUtils.isDescendant(container, view) || view.getVisibility() != View.VISIBLE) {
            hasDrawnRect = false;
            return;
        }
        // Without keepFocus the frame is drawn only while focus is inside the container;
        // hasDrawnRect is left as it is.
        if (!keepFocus && !container.hasFocus()) {
            return;
        }
        // Cleared first because computeFocusRect leaves outRect untouched when the view is not
        // below the container.
        toRect.setEmpty();
        computeFocusRect(view, toRect);
        if (toRect.isEmpty()) {
            return;
        }
        toRect.offset((int) highlightOffsetX, (int) highlightOffsetY);

        float percent = 1.0f;
        // Example: movingDuration 150 and 75 ms since startMoving give percent 0.5, so a frame
        // going from left 100 to left 300 is drawn at left 200. With no earlier frame percent
        // stays 1.
        if (animating && movingDuration > 0 && hasDrawnRect) {
            percent = (SystemClock.uptimeMillis() - startTime) / (float) movingDuration;
        }
        // Reaching the end snaps to toRect, clears animating and reports the end once.
        if (percent >= 1.0f) {
            drawRect.set(toRect);
            if (animating) {
                animating = false;
                if (movingListener != null) {
                    movingListener.onFocusMovingEnd(view);
                }
            }
        } else {
            drawRect.set((int) (fromRect.left + percent * (toRect.left - fromRect.left)),
                    (int) (fromRect.top + percent * (toRect.top - fromRect.top)),
                    (int) (fromRect.right + percent * (toRect.right - fromRect.right)),
                    (int) (fromRect.bottom + percent * (toRect.bottom - fromRect.bottom)));
            // Keeps the slide advancing; toRect is recomputed on every pass, so a target that
            // moves or scales during the slide is followed.
            container.invalidate();
        }
        hasDrawnRect = true;
        // The shadow goes first so the highlight is painted over it.
        if (shadowDrawable != null) {
            drawFocusDrawable(canvas, drawRect, shadowDrawable);
        }
        if (highlightDrawable != null) {
            drawFocusDrawable(canvas, drawRect, highlightDrawable);
        }
    }

    /**
     * Rect of the focused view (or of its IFocusPos view) in the container, scaled like the view
     * and, with excludePadding, without the view's padding.
     */
    protected void computeFocusRect(View focusedView, Rect outRect) {
        View posView = focusedView;
        if (focusedView instanceof IFocusPos && ((IFocusPos) focusedView).getFocusPosView() != null) {
            posView = ((IFocusPos) focusedView).getFocusPosView();
        }
        if (!UIUtils.isDescendant(container, posView)) {
            return;
        }
        UIUtils.getRelativeRect(container, posView, 0, outRect);
        if (excludePadding) {
            outRect.left += posView.getPaddingLeft();
            outRect.top += posView.getPaddingTop();
            outRect.right -= posView.getPaddingRight();
            outRect.bottom -= posView.getPaddingBottom();
        }
        // Grows the rect around its centre by the selection scale: a 200 px wide view at scaleX
        // 1.1 gives dx 10, so 220 px in all. A scale below 1 gives a negative dx and shrinks the
        // rect.
        int dx = (int) (0.5f * outRect.width() * (scaleX - 1.0f));
        int dy = (int) (0.5f * outRect.height() * (scaleY - 1.0f));
        outRect.inset(-dx, -dy);
    }

    /** Draws the drawable around rect, grown by the drawable's own padding. */
    protected void drawFocusDrawable(Canvas canvas, Rect rect, Drawable drawable) {
        if (canvas == null || rect == null || drawable == null) {
            return;
        }
        // The drawable's padding sets how far it reaches outside rect: padding 12 on every side
        // around a 200x100 rect gives bounds of 224x124.
        Rect padding = new Rect();
        drawable.getPadding(padding);
        drawable.setBounds(rect.left - padding.left, rect.top - padding.top,
                rect.right + padding.right, rect.bottom + padding.bottom);
        drawable.draw(canvas);
    }

    /** Draws the selected child last so its scaled frame sits over its neighbours. */
    public int getChildDrawingOrder(int childCount, int i) {
        // Uses the selected view's direct-child index, or pendingIndex while nothing is selected;
        // an out-of-range index leaves the order unchanged.
        return UIUtils.getDrawingOrder(childCount, i, getSelectedViewIndex());
    }

    // ---------------------------------------------------------------- focus and keys

    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (gainFocus) {
            // On focus gain a selection still in the tree is kept. Otherwise the parked index is
            // used if it is now in range, else the first visible, selectable child.
            if (selectedView == null || !UIUtils.isDescendant(container, selectedView)) {
                View first = null;
                if (pendingIndex >= 0 && pendingIndex < container.getChildCount()) {
                    first = container.getChildAt(pendingIndex);
                } else {
                    first = findFirstSelectable();
                }
                selectedView = first;
            }
            // The parked index is consumed on every focus gain, whether or not it was used.
            pendingIndex = -1;
            // Scale and listener call are repeated on each focus gain, even when the selected view
            // did not change.
            applyScale(selectedView, true);
            if (selectedListener != null && selectedView != null) {
                selectedListener.onChildViewSelected(selectedView, true);
            }
        } else if (!keepFocus) {
            applyScale(selectedView, false);
            if (selectedListener != null && selectedView != null) {
                selectedListener.onChildViewSelected(selectedView, false);
            }
        }
        container.invalidate();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int direction;
        // D-pad keys become focus directions. Centre/enter only arms the click for onKeyUp and is
        // consumed only when the container itself holds focus with a selection.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
                direction = View.FOCUS_UP;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                direction = View.FOCUS_DOWN;
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                direction = View.FOCUS_LEFT;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                direction = View.FOCUS_RIGHT;
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                keyPressed = true;
                return container.isFocused() && selectedView != null;
            default:
                return false;
        }
        if (!container.isFocused()) {
            // A child holds focus: the framework moves it and the container reports the new child.
            return false;
        }
        // With no selection, the first arrow press selects the first selectable child instead of
        // searching a direction.
        if (selectedView == null) {
            View first = findFirstSelectable();
            if (first == null) {
                return false;
            }
            moveFocusTo(first);
            return true;
        }
        View next = findNextChild(selectedView, direction);
        // Returning false when nothing lies that way leaves the key unhandled so it can propagate
        // further.
        if (next == null) {
            return false;
        }
        moveFocusTo(next);
        return true;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            // The armed flag is cleared on every centre/enter up, so a release without a matching
            // down here does nothing.
            boolean pressed = keyPressed;
            keyPressed = false;
            if (pressed && container.isFocused() && selectedView != null) {
                // A wrapper child with no click of its own presses its first focusable entry.
                ArrayList<View> entries = new ArrayList<View>();
                selectedView.addFocusables(entries, View.FOCUS_FORWARD, View.FOCUSABLES_ALL);
                (selectedView.hasOnClickListeners() || entries.isEmpty() ? selectedView : entries.get(0)).performClick();
                return true;
            }
        }
        return false;
    }

    /** Nearest visible, selectable direct child from the current one in the given direction. */
    protected View findNextChild(View current, int direction) {
        // The source rect is that of the direct child holding current, so a move from a nested
        // view measures from its cell.
        View currentChild = directChildOf(current);
        Rect src = new Rect();
        UIUtils.getRelativeRect(container, currentChild != null ? currentChild : current, 0, src);
        View best = null;
        long bestScore = Long.MAX_VALUE;
        Rect r = new Rect();
        // Every direct child is scored; a candidate must lie strictly ahead of the source centre
        // along the direction.
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child == currentChild || !isSelectable(child)) {
                continue;
            }
            UIUtils.getRelativeRect(container, child, 0, r);
            long major;
            long minor;
            switch (direction) {
                case View.FOCUS_LEFT:
                    major = src.centerX() - r.centerX();
                    minor = r.centerY() - src.centerY();
                    break;
                case View.FOCUS_RIGHT:
                    major = r.centerX() - src.centerX();
                    minor = r.centerY() - src.centerY();
                    break;
                case View.FOCUS_UP:
                    major = src.centerY() - r.centerY();
                    minor = r.centerX() - src.centerX();
                    break;
                default:
                    major = r.centerY() - src.centerY();
                    minor = r.centerX() - src.centerX();
                    break;
            }
            if (major <= 0) {
                continue;
            }
            // Distance along the key direction weighs 13 times against sideways offset. Moving
            // right, a child 100 ahead and 50 aside scores 130000 + 2500 = 132500, while one 300
            // ahead in line scores 1170000, so the near one wins. On ties the lower index stays
            // because only a smaller score replaces best.
            long score = 13 * major * major + minor * minor;
            if (score < bestScore) {
                bestScore = score;
                best = child;
            }
        }
        return best;
    }

    /**
     * A visible child; when the container lets its children take focus, only one that can take
     * it.
     */
    protected boolean isSelectable(View child) {
        if (child.getVisibility() != View.VISIBLE) {
            return false;
        }
        // With descendants blocked, children cannot take focus, so any visible child counts and
        // only the frame moves.
        if (container.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            return true;
        }
        return child.isFocusable() || child.hasFocusable();
    }

    protected View findFirstSelectable() {
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (isSelectable(child)) {
                return child;
            }
        }
        return null;
    }

    /**
     * Walks up from v to the ancestor whose parent is container; null when v is the container
     * itself or is not below it.
     */
    private View directChildOf(View v) {
        View cur = v;
        while (cur != null) {
            ViewParent p = cur.getParent();
            if (p == container) {
                return cur;
            }
            cur = (p instanceof View) ? (View) p : null;
        }
        return null;
    }

    // ---------------------------------------------------------------- selection

    /**
     * Moves the selection (and the frame) to view, telling the listener that the old view lost it
     * and the new one gained it; a focusable view in a container that lets descendants focus also
     * gets focus.
     */
    public void moveFocusTo(View view) {
        View old = selectedView;
        // Selecting the same view again does nothing, not even a listener call.
        if (old == view) {
            return;
        }
        // Saves the last drawn frame as the slide's start before the scales change.
        startMoving(old, view);
        selectedView = view;
        applyScale(old, false);
        applyScale(view, true);
        // Real focus moves only when a descendant, not the container itself, holds it and the new
        // view lacks it; with the container focused the selection is only visual.
        if (view != null && !container.isFocused() && container.hasFocus() && !view.hasFocus()
                && container.getDescendantFocusability() != ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
            view.requestFocus();
        }
        // The old view is reported before the new one; a cleared selection reports only the old
        // view.
        if (selectedListener != null) {
            if (old != null) {
                selectedListener.onChildViewSelected(old, false);
            }
            if (view != null) {
                selectedListener.onChildViewSelected(view, true);
            }
        }
        container.invalidate();
    }

    private void startMoving(View from, View to) {
        if (hasDrawnRect) {
            fromRect.set(drawRect);
        } else {
            fromRect.setEmpty();
        }
        startTime = SystemClock.uptimeMillis();
        // There is no slide when nothing was drawn yet or the selection is cleared; the next draw
        // places the frame directly.
        animating = hasDrawnRect && to != null;
        // The start call fires for any non-null target even when no slide follows, while the end
        // call comes only from dispatchDraw after a slide.
        if (movingListener != null && to != null) {
            movingListener.onFocusMovingStart(from, to);
        }
    }

    private void applyScale(View view, boolean selected) {
        // With no scale configured, views are never touched, so a scale set on them elsewhere is
        // left alone.
        if (view == null || (scaleX == 1.0f && scaleY == 1.0f)) {
            return;
        }
        float sx = selected ? scaleX : 1.0f;
        float sy = selected ? scaleY : 1.0f;
        // Uses the same duration as the frame slide so that both finish together.
        if (movingDuration > 0) {
            view.animate().scaleX(sx).scaleY(sy).setDuration(movingDuration).start();
        } else {
            view.setScaleX(sx);
            view.setScaleY(sy);
        }
    }

    public View getSelectedView() {
        return selectedView;
    }

    public View getSelectView() {
        return selectedView;
    }

    public View getFocusedView() {
        return selectedView;
    }

    public View getFocusView() {
        return selectedView;
    }

    /** Selects view (listener told of the change); null clears the selection. */
    public void setSelectedView(View view) {
        if (view == selectedView) {
            return;
        }
        moveFocusTo(view);
    }

    public void setFocusView(View view) {
        setFocusView(view, false);
    }

    /** Selects view; with immediately the frame jumps there without sliding. */
    public void setFocusView(View view, boolean immediately) {
        if (immediately) {
            hasDrawnRect = false;
        }
        setSelectedView(view);
    }

    public int getSelectedViewIndex() {
        if (selectedView == null) {
            // Reports the parked index while nothing is selected, which may lie past the current
            // child count.
            return pendingIndex;
        }
        View child = directChildOf(selectedView);
        return child == null ? -1 : container.indexOfChild(child);
    }

    public void setSelectedViewIndex(int index) {
        // An in-range index selects at once: through moveFocusTo (slide, scale, listener, real
        // focus) when focus is in the container, otherwise quietly with no scale or listener call.
        if (index >= 0 && index < container.getChildCount()) {
            pendingIndex = -1;
            if (container.isFocused() || container.hasFocus()) {
                setSelectedView(container.getChildAt(index));
            } else {
                selectedView = container.getChildAt(index);
                container.invalidate();
            }
        } else {
            // An out-of-range index is parked for the next focus gain. A negative one, or any
            // while unfocused, also clears the selection; a focused container keeps its current
            // child.
            if (index < 0 || !(container.isFocused() || container.hasFocus())) {
                selectedView = null;
            }
            pendingIndex = index;
        }
    }

    // ---------------------------------------------------------------- settings

    public void setFocusHighlightDrawable(int resId) {
        // Resource id 0 or below removes the drawable.
        highlightDrawable = resId > 0 ? container.getContext().getResources().getDrawable(resId) : null;
        container.invalidate();
    }

    public void setFocusShadowDrawable(int resId) {
        shadowDrawable = resId > 0 ? container.getContext().getResources().getDrawable(resId) : null;
        container.invalidate();
    }

    public void setFocusMovingDuration(long duration) {
        // A slide in progress uses the new value on its next pass; zero or less ends it at once.
        movingDuration = duration;
    }

    /** Keeps the frame drawn while the container does not have focus. */
    public void setKeepFocus(boolean keepFocus) {
        this.keepFocus = keepFocus;
    }

    public void setExcludePadding(boolean excludePadding) {
        this.excludePadding = excludePadding;
    }

    /**
     * Applies to children on the next selection change, but the frame uses the new values at the
     * next draw.
     */
    public void setFocusScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setFocusPosScale(float scaleY, float scaleX) {
        setFocusScale(scaleX, scaleY);
    }

    public void setFocusEnabled(boolean enabled) {
        // Stops the frame drawing but leaves selection, scale and key handling as they are.
        focusEnabled = enabled;
        container.invalidate();
    }

    public boolean isFocusEnabled() {
        return focusEnabled;
    }

    public void setHighlightOffset(float offsetX, float offsetY) {
        highlightOffsetX = offsetX;
        // Takes effect at the next draw; no redraw is requested here.
        highlightOffsetY = offsetY;
    }

    public void setShimmerEnable(boolean enable) {
        shimmerEnabled = enable;
    }

    public boolean isShimmerEnabled() {
        return shimmerEnabled;
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        selectedListener = listener;
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        movingListener = listener;
    }

    public boolean isMoving() {
        // True from a move until the draw that reaches the slide's end.
        return animating;
    }
}
