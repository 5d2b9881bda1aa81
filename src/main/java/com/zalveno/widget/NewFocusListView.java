/*
 * A vertical RecyclerView that paints a focus highlight over its children through a
 * LayoutFocusHelper subclass, which also sets the order children are drawn in. Three places keep
 * the helper's selected view current: focusSearch sets or clears it, dispatchDraw copies the
 * focused child into it, and setSelectedView sets it directly. When focus returns, the list
 * scrolls to that selected view; when focus leaves, a posted check reports through the
 * setSelfGainFocus hook. hadFocus holds the focus state from the last draw or focus change, so a
 * key event that arrives before a redraw can force one.
 */
package com.zalveno.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.LayoutFocusHelper;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.OnMovingFocusListener;
import com.zalveno.tvui.utils.UIUtils;

public class NewFocusListView extends RecyclerView {

    private FocusLinearLayoutManager layoutManager;
    private LayoutFocusHelper focusHelper;
    private final String logTag = "NewFocusListView";

    public NewFocusListView(Context context) {
        super(context);
        initView(context);
    }

    public NewFocusListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NewFocusListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called from each constructor. The list is not focusable itself and uses
     * FOCUS_AFTER_DESCENDANTS, so its children take focus first. Drawing-order support must stay
     * on, or getChildDrawingOrder is never consulted.
     */
    private void initView(Context context) {
        this.focusHelper = new NewListViewFocusHelper(this);
        layoutManager = new FocusLinearLayoutManager(context);
        layoutManager.setOrientation(VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(true);
        setLayoutManager(layoutManager);
        setClipToPadding(false);
        setHasFixedSize(true);

        this.setChildrenDrawingOrderEnabled(true);
        // willNotDraw only skips onDraw; dispatchDraw still runs, and that is where the highlight
        // is painted.
        this.setWillNotDraw(true);
        this.setOverScrollMode(OVER_SCROLL_NEVER);
        this.setFocusable(false);
        this.setFocusableInTouchMode(false);
        this.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Arguments go to the helper in Y, X order, the same order as the parameters.
     */
    public void setFocusPosScale(float scaleY, float scaleX) {
        this.focusHelper.setFocusPosScale(scaleY, scaleX);
    }

    class NewListViewFocusHelper extends LayoutFocusHelper {

        public NewListViewFocusHelper(ViewGroup container) {
            super(container);
        }
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the highlight lands on top of them.
        super.dispatchDraw(canvas);
        Log.i(logTag, "dispatchDraw..." + hasFocus() + logSuffix);
        hadFocus = hasFocus();

        View focusedChild = getFocusedChild();
        // Keeps the selection on whichever child holds focus now, even if focus moved without
        // going through focusSearch.
        if(focusedChild != null)
            this.focusHelper.setSelectedView(focusedChild);
        this.focusHelper.drawFocus(canvas);
    }

    @Override
    protected boolean dispatchGenericFocusedEvent(MotionEvent event) {
        Log.i(logTag, "dispatchGenericFocusedEvent...");
        return super.dispatchGenericFocusedEvent(event);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return this.focusHelper.getChildDrawingOrder(childCount, i);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        Log.i(logTag, "onFocusChanged..." + gainFocus);
        // The helper sees the change before the superclass handles it.
        this.focusHelper.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        hadFocus = gainFocus;

        if (gainFocus) {
            // Scrolls to the remembered child's adapter position, so regaining focus brings it
            // back into view.
            View curView = this.focusHelper.getSelectedView();

            if (curView != null) {
                int pos = layoutManager.getPosition(curView);
                scrollToPosition(pos);
            }
        } else {
            // re-check after the focus change has settled
            this.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs 1 ms later: the hook gets false if focus has come back into the list,
                    // otherwise true.
                    if (hasFocus())
                        setSelfGainFocus(false);
                    else
                        setSelfGainFocus(true);
                }
            }, 1);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        Log.i(logTag, "onRequestFocusInDescendants..." + direction);
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        Log.i(logTag, "requestFocus...");
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(logTag, "dispatchKeyEvent..." + logSuffix);
        // Focus was gained since the last draw or focus change, so a redraw is scheduled to paint
        // the highlight.
        if(hasFocus() && !hadFocus){
            postInvalidate();
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public View findFocus() {
        Log.i(logTag, "findFocus..." + logSuffix);
        // Every lookup made while the list holds focus schedules a highlight redraw.
        if(hasFocus()){
            postInvalidate();
        }
        return super.findFocus();
    }

    @Override
    public View focusSearch(int direction) {
        Log.i(logTag, "focusSearch..." + direction);
        return super.focusSearch(direction);
    }

    /**
     * Only appended to log messages.
     */
    public String logSuffix;
    /**
     * Focus state from the last dispatchDraw or onFocusChanged; dispatchKeyEvent compares the
     * current state against it.
     */
    private boolean hadFocus = false;
    @Override
    public View focusSearch(View focused, int direction) {
        Log.i(logTag, "focusSearch..." + logSuffix +  focused + logSuffix);
        View result =  super.focusSearch(focused, direction);

        // A result outside this list means focus is leaving, so the hook gets true and the
        // previous selection is kept. A result inside the list becomes the selection, and no
        // result clears it.
        if(result != null) {
            if (!UIUtils.containsView(this, result)) {
                this.setSelfGainFocus(true);
            } else {
                this.focusHelper.setSelectedView(result);
            }
        } else {
            this.focusHelper.setSelectedView(null);
        }

        // Redraws so the highlight follows the new selection.
        if(hasFocus())
            postInvalidate();

        return result;
    }

    public void setExcludePadding(boolean z) {
        this.focusHelper.setExcludePadding(z);
    }

    public void setFocusHighlightDrawable(int resId) {
        this.focusHelper.setFocusHighlightDrawable(resId);
    }

    public void setFocusMovingDuration(long duration) {
        this.focusHelper.setFocusMovingDuration(duration);
    }

    public void setFocusShadowDrawable(int resId) {
        this.focusHelper.setFocusShadowDrawable(resId);
    }

    public void setKeepFocus(boolean z) {
        this.focusHelper.setKeepFocus(z);
    }

    public void setOnChildViewSelectedListener(OnChildViewSelectedListener listener) {
        this.focusHelper.setOnChildViewSelectedListener(listener);
    }

    public void setOnMovingFocusListener(OnMovingFocusListener listener) {
        this.focusHelper.setOnMovingFocusListener(listener);
    }

    /**
     * Replaces the vertical orientation set in initView.
     */
    public void setOriention(int oriention) {
        layoutManager.setOrientation(oriention);
    }

    public void setSelectedView(View view) {
        // For a group, the selection becomes whatever UIUtils.findFocusableChild returns for it,
        // which can be a descendant rather than the group itself.
        if (view instanceof ViewGroup) {
            view = UIUtils.findFocusableChild((ViewGroup) view);
        }
        this.focusHelper.setSelectedView(view);
    }

    // hook for subclasses; called when focus leaves or stays inside the list
    protected void setSelfGainFocus(boolean gainFocus){
    }

    /**
     * Moves real focus back to the remembered selection; does nothing when no selection is set.
     */
    public void requestFocusOnCurrent() {
        View curView = this.focusHelper.getSelectedView();

        if (curView != null) {
            curView.requestFocus();
        }
    }
}
