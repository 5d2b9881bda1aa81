/*
 * Shows long text one wrapped line at a time and flips to the next line every three seconds with a
 * short slide. setText splits the text into lines using a hidden multi-line TextView as wide as
 * this view. Two single-line TextViews take turns by the parity of currentIndex, one holding the
 * current line and the other the following one. A java.util.Timer drives startFlip and posts each
 * tick onto the UI thread. stopFlip or reaching the loop limit cancels the timer, and the limit
 * also fires the callback.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.appbase.utils.Log;
import com.zalveno.qdguanghan.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TextFlipView extends FrameLayout {

    /**
     * Always exactly two views: the one at currentIndex % 2 is current and the other holds the
     * next line.
     */
    private List<TextView> textViews;
    /**
     * Grows by one on each flip and is reset only by setText; lines are picked modulo the line
     * count, so it wraps around them.
     */
    private int currentIndex = 0;
    /**
     * The non-blank wrapped lines of text, in order.
     */
    private List<String> texts;
    private TextView measureView;
    private String text;
    private Timer timer;
    /**
     * Checked by the timer task, so a tick already posted after stopFlip cancels the timer instead
     * of flipping.
     */
    private boolean stopped = false;

    public TextFlipView(Context context) {
        super(context);
        initViews(context);
    }

    public TextFlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public TextFlipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(final Context context) {
        textViews = new ArrayList<>();
        texts = new ArrayList<>();
        TextView tv1 = new TextView(context);
        tv1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv1.setTextColor(Color.WHITE);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.i_30));
        tv1.setSingleLine();
        addView(tv1);
        textViews.add(tv1);
        tv1 = new TextView(context);
        tv1.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        tv1.setTextColor(Color.WHITE);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.i_30));
        tv1.setSingleLine();
        addView(tv1);
        textViews.add(tv1);

        // Hidden multi-line view used only to split the text into lines
        measureView = new TextView(context);
        LayoutParams layoutParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        measureView.setLayoutParams(layoutParams);
        measureView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getContext().getResources().getInteger(R.integer.i_30));
        measureView.setVisibility(INVISIBLE);
        measureView.setSingleLine(false);
        addView(measureView);
    }

    /**
     * Any earlier timer is cancelled first so only one repeating task exists, and the first run
     * comes after one full interval. TimerTask runs on a background thread, so post hands the task
     * to the UI thread where views may be touched.
     */
    private void scheduleRepeating(final Runnable task, long interval) {
        cancelTimer();
        Log.debug("TextFlipView", "create...Timer...");
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(task);
            }
        }, interval, interval);
    }

    private void cancelTimer() {
        if (timer != null) {
            Log.debug("TextFlipView", "cancel...Timer...");
            timer.cancel();
            timer = null;
        }
    }

    private void animateFlip() {
        final ViewTreeObserver observer = getViewTreeObserver();
        // The animation waits for the next pre-draw pass so it starts after the layout requested
        // by flipNext has placed the views. The listener removes itself, so it fires once per
        // flip.
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                observer.removeOnPreDrawListener(this);
                TextView current = textViews.get(currentIndex % 2);
                TextView next = textViews.get((currentIndex + 1) % 2);

                // Both views are pushed down by their own height and slide back to zero over 300
                // ms. When the next view's slide ends, the labels are refreshed for the new index.
                current.setTranslationY(current.getHeight());
                next.setTranslationY(next.getHeight());

                current.animate().setDuration(300).translationY(0);
                next.animate().setDuration(300).translationY(0).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        updateTexts();
                    }
                });
                return true;
            }
        });
    }

    private void updateTexts() {
        // Empty text or no lines leaves the old labels as they are.
        if (!TextUtils.isEmpty(text) && texts.size() > 0) {
            TextView current = textViews.get(currentIndex % 2);
            current.setText(texts.get(currentIndex % texts.size()));
            TextView next = textViews.get((currentIndex + 1) % 2);
            next.setText(texts.get((currentIndex + 1) % texts.size()));
        }
    }

    private void splitTextIntoLines() {
        texts.clear();
        if (!TextUtils.isEmpty(text)) {
            measureView.setText(text);
            // Before measureView has a layout, getLineCount returns 0 and no lines are added;
            // onSizeChanged splits again once the width is known.
            int lineCount = measureView.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                int lineStart = measureView.getLayout().getLineStart(i);
                int lineEnd = measureView.getLayout().getLineEnd(i);
                String line = text.substring(lineStart, lineEnd);
                // Blank wrapped lines are dropped, but the lines kept are stored untrimmed.
                if (!TextUtils.isEmpty(line.trim())) {
                    texts.add(line);
                }
            }
        }
    }

    public void stopFlip() {
        cancelTimer();
        stopped = true;
    }

    public void startFlip(final int loopCount, final Callback callback) {
        // Clears an earlier stop so a restarted flip runs.
        stopped = false;
        Runnable task = new Runnable() {
            @Override
            public void run() {
                if (stopped) {
                    cancelTimer();
                } else if (loopCount >= 0 && currentIndex >= loopCount * texts.size() - 1) {
                    cancelTimer();
                    if (callback != null) {
                        callback.onFinished();
                    }
                } else {
                    flipNext();
                }
            }
        };
        // Ticks every 3000 ms, the first one 3000 ms after the start.
        scheduleRepeating(task, 3000);
    }

    public void flipNext() {
        // The increment swaps the roles of the two views by parity before layout and animation
        // run.
        currentIndex++;
        animateFlip();
        requestLayout();
    }

    public List<TextView> getTextViews() {
        return textViews;
    }

    public interface Callback {
        void onFinished();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // The current view is placed at the top and the next view just above the frame, out of
        // sight, overriding the placement FrameLayout made in super.
        TextView current = textViews.get(currentIndex % 2);
        TextView next = textViews.get((currentIndex + 1) % 2);

        int width = getWidth();
        current.layout(0, 0, width, current.getHeight());
        next.layout(0, -next.getHeight(), width, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        TextView current = textViews.get(currentIndex % 2);
        // Size comes from the current child's measured size, then is limited by the spec.
        int height = current.getMeasuredHeight();
        int width = current.getMeasuredWidth();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // UNSPECIFIED keeps the child's size. A child width of 300 under AT_MOST 250 gives 250.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = widthSize;
        } else if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }

        if (heightMode == MeasureSpec.EXACTLY) {
            height = heightSize;
        } else if (heightMode == MeasureSpec.AT_MOST) {
            height = Math.min(height, heightSize);
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Wrapping depends on width, so lines are recomputed on every size change; the shown
        // labels are not refreshed here.
        splitTextIntoLines();
    }

    public void setText(String text) {
        this.text = text;
        splitTextIntoLines();
        currentIndex = 0;
        updateTexts();
        requestLayout();
    }
}
