/*
 * Keeps at most one child. showItem asks the adapter for the view of an index, passing the
 * previous view in for reuse, and swaps children only when a different view comes back. A
 * registered DataSetObserver redraws the current index when the data change. Auto play is a
 * Runnable that reposts itself on this view every interval.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * Slideshow: shows one view of its adapter at a time and, while auto play runs, moves on to the
 * next (wrapping round) every interval.
 */
public class SlideView extends FrameLayout {
    private BaseAdapter adapter;
    private int currentIndex = 0;
    private long interval = 0;
    private boolean autoPlaying = false;
    private View currentView;

    private final Runnable nextRunnable = new Runnable() {
        @Override
        public void run() {
            // A run that was already queued when auto play stopped ends here instead of advancing.
            if (!autoPlaying) {
                return;
            }
            showNext();
            postDelayed(this, interval);
        }
    };

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            showItem(currentIndex);
        }
    };

    public SlideView(Context context) {
        super(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(BaseAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        // Forgotten so that the old adapter's view is never offered to the new adapter for reuse.
        currentView = null;
        removeAllViews();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        showItem(0);
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public void showNext() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Wraps round: with 3 items, index 2 moves to 0.
        showItem((currentIndex + 1) % adapter.getCount());
    }

    private void showItem(int index) {
        if (adapter == null || adapter.getCount() == 0) {
            removeAllViews();
            currentView = null;
            currentIndex = 0;
            return;
        }
        // An index past the end, for example after the data shrank, restarts at 0.
        if (index >= adapter.getCount()) {
            index = 0;
        }
        currentIndex = index;
        View view = adapter.getView(index, currentView, this);
        if (view != currentView) {
            removeAllViews();
            addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            currentView = view;
        }
    }

    public void startAutoPlay(long intervalMs) {
        // Cancels any running chain first, so calling this twice never leaves two chains posting.
        stopAutoPlay();
        interval = intervalMs;
        autoPlaying = true;
        postDelayed(nextRunnable, interval);
    }

    public void stopAutoPlay() {
        autoPlaying = false;
        removeCallbacks(nextRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the queued run when the view leaves its window.
        removeCallbacks(nextRunnable);
    }
}
