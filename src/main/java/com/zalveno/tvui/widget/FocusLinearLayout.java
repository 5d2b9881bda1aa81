/*
 * Places a LayoutFocusHelper between LinearLayout and the Android view callbacks, so drawing,
 * child drawing order, focus changes and key events reach the helper first, and the public setters
 * and getters only forward to it. Every constructor calls initFocus before any other method can
 * run, so focusHelper is never null afterwards. The selection changes in three ways: through the
 * helper's key handling, when a child requests focus, and through the explicit selection methods.
 * showFocusHighlight, updateSelection and focusSelectedView put the selection back in order after
 * the children change.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;

/**
 * LinearLayout whose selected child is framed by a moving focus highlight (LayoutFocusHelper).
 * The layout either takes focus itself and moves its selection on D-pad keys, or lets its
 * children take focus and follows them.
 */
public class FocusLinearLayout extends LinearLayout {

    public FocusLinearLayout(Context context) {
        super(context);
        initFocus();
    }

    public FocusLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initFocus();
    }

    public FocusLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFocus();
    }

    /**
     * Protected so subclasses can reach the helper; it is set once in initFocus.
     */
    protected LayoutFocusHelper focusHelper;
    /**
     * True by default, so the frame is painted after the children and appears over them.
     */
    private boolean drawFocusOnTop = true;

    private void initFocus() {
        focusHelper = new LayoutFocusHelper(this);
        // Android calls getChildDrawingOrder only when this flag is set; without it the helper's
        // order would be ignored.
        setChildrenDrawingOrderEnabled(true);
        // Lets drawing reach past each child's bounds, so nothing drawn around a selected child is
        // cut off at its edge.
        setClipChildren(false);
        setWillNotDraw(false);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Only one of the two drawFocus calls runs, chosen by drawFocusOnTop: before the children
        // the frame ends up under them, after them it ends up on top.
        if (!drawFocusOnTop) {
            focusHelper.drawFocus(canvas);
        }
        super.dispatchDraw(canvas);
        if (drawFocusOnTop) {
            focusHelper.drawFocus(canvas);
        }
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // For each drawing step i (0 to childCount - 1) the helper returns the index of the child
        // to draw, so the helper alone decides which child covers the others.
        return focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // The selection is made first, so focus listeners already see it.
        focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A key the helper consumes never reaches LinearLayout; any other key falls through to the
        // normal handling.
        if (focusHelper.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (focusHelper.onKeyUp(keyCode, event)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    /** A child taking focus itself becomes the selection. */
    @Override
    public void requestChildFocus(View child, View focused) {
        // child is the direct child that holds the focused view, which may sit deeper inside it.
        // The super call first records the focus chain, and then the helper moves the selection.
        super.requestChildFocus(child, focused);
        focusHelper.setSelectedView(child);
    }

    public void setFocusHighlightDrawable(int resId) {
        focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusShadowDrawable(int resId) {
        focusHelper.setFocusShadowDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusScale(float scaleX, float scaleY) {
        focusHelper.setFocusScale(scaleX, scaleY);
    }

    public void setKeepFocus(boolean keepFocus) {
        focusHelper.setKeepFocus(keepFocus);
    }

    public void setExcludePadding(boolean excludePadding) {
        focusHelper.setExcludePadding(excludePadding);
    }

    /** With false the frame is drawn under the children. */
    public void setDrawFocusOnTop(boolean onTop) {
        drawFocusOnTop = onTop;
        // Only the drawing order changes, so a redraw is all that is needed.
        invalidate();
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        focusHelper.setOnChildViewSelectedListener(listener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        focusHelper.setOnMovingFocusListener(listener);
    }

    public int getSelectedViewIndex() {
        return focusHelper.getSelectedViewIndex();
    }

    public void setSelectedViewIndex(int index) {
        focusHelper.setSelectedViewIndex(index);
    }

    public View getSelectedView() {
        return focusHelper.getSelectedView();
    }

    public void setSelectedView(View view) {
        focusHelper.setSelectedView(view);
    }

    /** Redraws the frame at the selection's current place. */
    public void refreshFocus() {
        invalidate();
    }

    public void refreshFocusHighlight() {
        // Same as refreshFocus: both only invalidate, and the frame is redrawn wherever the helper
        // now places it.
        invalidate();
    }

    /** Draws the frame over the selection (the first selectable child when there is none). */
    public void showFocusHighlight() {
        if (focusHelper.getSelectedView() == null) {
            int index = focusHelper.getSelectedViewIndex();
            // The scan starts at the remembered index (a negative index starts at 0) and takes the
            // first VISIBLE child from there. INVISIBLE and GONE children are skipped, children
            // before the index are never examined, and if nothing is found the selection stays
            // empty. Example: index 2, child 2 GONE and child 3 VISIBLE gives child 3.
            for (int i = Math.max(index, 0); i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.VISIBLE) {
                    focusHelper.setSelectedView(child);
                    break;
                }
            }
        }
        invalidate();
    }

    /** Re-applies the selected index after children changed. */
    public void updateSelection() {
        int index = focusHelper.getSelectedViewIndex();
        // Clamps to the last child. With 3 children a stored 5 becomes 2; with no children it
        // becomes -1, and the next line turns that into 0, so index 0 is set even on an empty
        // layout.
        if (index >= getChildCount()) {
            index = getChildCount() - 1;
        }
        focusHelper.setSelectedViewIndex(index < 0 ? 0 : index);
        invalidate();
    }

    /** Gives focus to the selected child (or to this layout when it keeps focus itself). */
    public void focusSelectedView() {
        View v = focusHelper.getSelectedView();
        // The child gets focus only if it is focusable and the layout lets descendants take focus.
        // In FOCUS_BLOCK_DESCENDANTS mode, or with no selection, the layout requests focus for
        // itself.
        if (v != null && v.isFocusable() && getDescendantFocusability() != FOCUS_BLOCK_DESCENDANTS) {
            v.requestFocus();
        } else {
            requestFocus();
        }
    }

    /**
     * Gives direct access to helper settings that are not forwarded here.
     */
    public LayoutFocusHelper getFocusHelper() {
        return focusHelper;
    }
}
