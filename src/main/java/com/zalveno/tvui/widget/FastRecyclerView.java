/*
 * RecyclerView for D-pad navigation that, when the up or down key is held past six repeats, takes
 * focus itself and scrolls a fixed step on each computeScroll call instead of moving focus item by
 * item, then decelerates and stops once the key is released or an edge is reached.
 * dispatchKeyEvent starts a run through handleFastScrollKey and startFastScroll; computeScroll
 * then steps through the shared flags fastScrolling, stopping and stopped, and finishFastScroll
 * resets them. While a run is active, the focus-change listener is detached and saved, then
 * restored at the end. It also draws the focused child last and restores focus to a target view
 * after short delays.
 */
package com.zalveno.tvui.widget;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

@SuppressWarnings({"unused", "SameParameterValue", "FieldCanBeLocal"})
public class FastRecyclerView extends RecyclerView {

    // Constants and Definitions..
    private static final String TAG = "FastRecyclerView";
    public interface FastScrollListener {
        void onFastScrollStart(int direction);
        void onFastScrollStop(int direction);
        void onScrollEdgeReached();
    }
    public interface OnFocusResumeListener {
        void onFocusResume();
    }

    // Member Variables...
    private RecyclerView.LayoutManager layoutManager;
    private View.OnFocusChangeListener savedFocusListener;
    private FastScrollListener fastScrollListener;
    private OnFocusResumeListener resumeListener;

    // Fast Scroll State Variables
    private boolean verticalScroll;
    private boolean horizontalScroll;
    private boolean keyScrollPending;
    private boolean focusListenerEnabled;
    private boolean fastScrolling;
    private boolean stopping;
    private boolean stopped;
    private int scrollDirection;
    private int scrollStep;
    private int scrollIncrement;
    // Last vertical key pressed: -1 up, 1 down, 0 before any; computeScroll only decelerates or
    // finishes while this matches scrollDirection.
    int keyDirection = 0;

    // Component Initialization...
    public FastRecyclerView(Context context) {
        super(context);
        initScrollSettings();
    }

    // Fast Scrolling...
    private void startFastScroll() {
        Log.d(TAG, "startFastScroll  ");
        fastScrolling = true;
        stopped = false;
        stopping = false;
        // Detaches the focus listener before taking focus, so the listener does not see the focus
        // change caused by the jump.
        detachFocusListener();
        if (requestFocus()) Log.d(TAG, "startFastScroll  handle focus");
        scrollBy(horizontalScroll ? scrollStep : 0, verticalScroll ? scrollStep : 0);
    }

    private void finishFastScroll() {
        restoreFocusListener();
        fastScrolling = false;
        stopping = false;
        stopped = false;
        if (fastScrollListener != null) {
            fastScrollListener.onFastScrollStop(scrollDirection);
        }
    }

    private void detachFocusListener() {
        // Turned off around the null assignment so the setOnFocusChangeListener override keeps the
        // saved listener instead of replacing it with null.
        focusListenerEnabled = false;
        setOnFocusChangeListener(null);
        focusListenerEnabled = true;
    }

    private void restoreFocusListener() {
        setOnFocusChangeListener(savedFocusListener);
    }

    private boolean canScrollInDirection() {
        // Tests only the axes the layout manager allows, in the direction given by the sign of
        // scrollDirection; both axis flags are false until setLayoutManager runs.
        return (horizontalScroll && canScrollHorizontally(scrollDirection))
                || (verticalScroll && canScrollVertically(scrollDirection));
    }

    private boolean fastScrollStep() {
        if (canScrollInDirection()) {
            scrollBy(horizontalScroll ? scrollStep : 0, verticalScroll ? scrollStep : 0);
            postInvalidate();
            return true;
        } else {
            // At an edge the stepping stops and deceleration takes over; decelerateScroll then
            // finds no room and marks the run stopped.
            fastScrolling = false;
            stopping = true;

            if (fastScrollListener != null) fastScrollListener.onScrollEdgeReached();
            return false;
        }
    }

    private void decelerateScroll() {
        if (canScrollInDirection()) {
            // Example: step 120 with increment 3 gives 117, 114, down to 3 over 39 frames, 2340
            // pixels in all; at 0 the sign test fails and the run is marked stopped.
            scrollStep -= scrollIncrement;
            if ((scrollStep > 0 && scrollDirection > 0)
                    || (scrollStep < 0 && scrollDirection < 0)) {
                scrollBy(horizontalScroll ? scrollStep : 0, verticalScroll ? scrollStep : 0);
                postInvalidate();
                return;
            }
        }
        stopping = false;
        stopped = true;
    }

    private boolean handleFastScrollKey(KeyEvent event) {
        // Returns true while scrolling is possible even when a run is already pending, so repeat
        // events during a fast scroll are consumed without restarting it.
        if (canScrollInDirection()) {
            if (((verticalScroll && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP))
                    || (horizontalScroll && (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT)))
                    && !keyScrollPending) {
                keyScrollPending = true;
                if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Step and increment share the sign of the direction, so subtracting the
                    // increment always shrinks the step's magnitude toward zero.
                    scrollDirection = 1;
                    scrollStep = 120;
                    scrollIncrement = 3;
                } else {
                    scrollDirection = -1;
                    scrollStep = -120;
                    scrollIncrement = -3;
                }

                if (fastScrollListener != null) fastScrollListener.onFastScrollStart(scrollDirection);
                startFastScroll();
            }
            return true;
        }
        return false;
    }

    // Initialization and Setup...
    private void initScrollSettings() {
        setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        setHasFixedSize(true);
        setWillNotDraw(true);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Enables the getChildDrawingOrder override below.
        setChildrenDrawingOrderEnabled(true);
        setClipChildren(false);
        setClipToPadding(false);
        setClickable(false);
        setItemAnimator(null);

        layoutManager = getLayoutManager();
        focusListenerEnabled = true;
        fastScrolling = false;
        stopping = false;
        stopped = false;
        scrollDirection = 0;
    }

    public void focusChildrenFirst() {
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        requestFocus();
    }

    protected void finishFocusResume() {
        // After 10 ms, undoes the FOCUS_BEFORE_DESCENDANTS set by focusChildrenFirst, focuses the
        // target view or this view if there is none, then notifies the resume listener.
        postDelayed(() -> {
            setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
            View focusTarget = getTargetFocusView();
            if (focusTarget == null) requestFocus();
            else focusTarget.requestFocus();

            if (resumeListener != null) resumeListener.onFocusResume();
        }, 10);
    }

    public boolean isFastScrolling() {
        return fastScrolling;
    }

    protected void clearFastScrolling() {
        fastScrolling = false;
    }

    protected void scrollIfOffscreen(int position, boolean smooth) {
        // The base versions return -1 for both, so any position other than -1 counts as offscreen
        // unless a subclass overrides them.
        int first = getFirstVisiblePosition();
        int last = getLastVisiblePosition();
        if (position < first || position > last) {
            if (smooth) smoothScrollToPosition(position);
            else scrollToPosition(position);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Runs once per computeScroll call; postInvalidate in each step asks for the next frame,
        // which keeps the loop going.
        if (keyScrollPending && fastScrolling) {
            Log.d(TAG, "computeScroll....onFastScroll");
            fastScrollStep();
        }

        if (stopping) {
            if (keyDirection != scrollDirection) return;
            Log.d(TAG, "computeScroll....onStoppingScroll");
            decelerateScroll();
        }

        if (stopped) {
            if (keyDirection != scrollDirection) return;
            Log.d(TAG, "computeScroll....onStoppedScroll");
            stopping = false;
            finishFastScroll();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Holding the up or down key past a few repeats switches to fast scrolling.
        int count = event.getRepeatCount();
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
            keyDirection = -1;
            // A key-up event has repeat count 0, so releasing the key falls through to the pending
            // check below and starts deceleration.
            if (count > 6 && canScrollInDirection()) {
                handleFastScrollKey(event);
                return true;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
            keyDirection = 1;
            if (count > 6 && canScrollInDirection()) {
                handleFastScrollKey(event);
                return true;
            }
        }

        // Any other key event, including the release, ends a held-key run by switching to the
        // stopping phase.
        if (keyScrollPending) {
            keyScrollPending = false;
            stopping = true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // This ensures that the currently-focused subview is drawn last, so it will be displayed above the other subviews.
        int focusIndex = indexOfChild(getFocusedChild());
        // Swaps the focused child with the last slot. Example: 5 children with focus at 1: i 4
        // returns 1 and i 1 returns 4.
        if (focusIndex == -1) {
            return i;
        } else if (i == childCount - 1) {
            return focusIndex;
        } else if (i == focusIndex) {
            return childCount - 1;
        } else {
            return i;
        }
    }

    public int getFirstVisiblePosition() {
        return -1;
    }

    public int getLastVisiblePosition() {
        return -1;
    }

    protected View getTargetFocusView() {
        return null;
    }

    @Override
    public boolean isInTouchMode() {
        // On API level 19 only, reports touch mode whenever this view does not have focus.
        if (Build.VERSION.SDK_INT != 19) return super.isInTouchMode();
        if (hasFocus()) return super.isInTouchMode();
        return true;
    }

    public void scrollAndRefocus(final int position) {
        // After 10 ms, jumps to the position without animation, then runs finishFocusResume, which
        // waits another 10 ms.
        postDelayed(() -> {
            scrollIfOffscreen(position, false);
            finishFocusResume();
        }, 10);
    }

    public void setFastScrollListener(FastScrollListener listener) {
        this.fastScrollListener = listener;
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        layoutManager = layout;
        // Caches the axes here; every scroll step and direction check reads these flags.
        horizontalScroll = layoutManager.canScrollHorizontally();
        verticalScroll = layoutManager.canScrollVertically();
    }

    @Override
    public void setOnFocusChangeListener(OnFocusChangeListener listener) {
        super.setOnFocusChangeListener(listener);
        // Stores the listener only while focus tracking is enabled, so the temporary null set
        // during a fast scroll is not saved.
        if (focusListenerEnabled) savedFocusListener = listener;
    }

    public void setResumeListener(OnFocusResumeListener listener) {
        this.resumeListener = listener;
    }
}
