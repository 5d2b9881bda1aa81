/*
 * A focusable button that, once setTimes supplies a start and end, also works as a countdown for a
 * time-limited sale. The view is its own click listener and the Runnable posted on timeView.
 * updateState chooses between the "next sale" text and the countdown. updateTimeText formats the
 * remaining time and, when it reaches zero, posts a state recheck. run either performs that
 * recheck or, while ticking, repaints and reposts itself every second. Selection swaps the content
 * layout for the time mask and starts ticking; a click during the upcoming or ended phase shows a
 * toast instead of reaching the listener.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalveno.qdguanghan.R;

/**
 * A button with a text and an image.
 * <p>
 * The button will display remaining time for a limited countdown.
 * </p>
 */
public class DetailButtonView extends FrameLayout implements View.OnClickListener, Runnable {
    /**
     * Times in epoch milliseconds; zero means unset, and the timed behaviour is skipped while
     * either one is unset.
     */
    private long startTime;
    private long endTime;
    private OnClickListener clickListener;

    private LinearLayout contentLayout;
    private ImageView iconView;
    private TextView nameView;

    private RelativeLayout maskLayout;
    private TextView timeView;

    /**
     * Set by the state and time updates and read by onClick to decide whether to show a toast.
     */
    private boolean upcoming;
    private boolean ended;

    /**
     * Once set, deselection keeps the mask showing; each new selection clears it.
     */
    private boolean clicked;
    private boolean ticking;
    /**
     * Tells the next run to recompute the state instead of ticking.
     */
    private boolean refreshPending;

    public DetailButtonView(Context context) {
        super(context);
        init();
    }

    public DetailButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DetailButtonView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // Blocking descendants makes the whole button take focus as one unit.
        this.setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        // setOnClickListener is overridden to store the caller's listener, so the platform
        // listener must be set through super; clicks always reach onClick first.
        super.setOnClickListener(this);
        inflate(getContext(), R.layout.view_detail_button, this);

        contentLayout = (LinearLayout) this.findViewById(R.id.detail_button_layout);
        iconView = (ImageView) this.findViewById(R.id.detail_button_icon);
        nameView = (TextView) this.findViewById(R.id.detail_button_name);

        maskLayout = (RelativeLayout) this.findViewById(R.id.detail_button_mask);
        timeView = (TextView) this.findViewById(R.id.detail_button_time);

        startTime = 0;
        endTime = 0;
    }

    private void updateState() {
        if (endTime < System.currentTimeMillis()) {
            // Show 'next limit shopping'
            ended = true;
            timeView.setText(R.string.limit_shopping_next);
        } else {
            // Show countdown timer
            ticking = true;
            // This paints the time once; the repeating ticks come from scheduleTick, which
            // setSelected or run start.
            updateTimeText();
        }
    }

    private void updateTimeText() {
        StringBuilder builder = new StringBuilder();

        long millis = System.currentTimeMillis();
        long leftTime = startTime - millis;
        // A non-negative gap to the start means the sale is upcoming, and the countdown runs to
        // the start. Otherwise it runs to the end, clamped at zero.
        if (leftTime >= 0) {
            upcoming = true;
            builder.append(getContext().getString(R.string.limit_shopping_start));
            leftTime = Math.max(leftTime, 0);
        } else {
            upcoming = false;
            builder.append(getContext().getString(R.string.limit_shopping_end));
            leftTime = Math.max(endTime - millis, 0);
        }

        // For example, 3,725,000 ms left gives 1 hour, 2 minutes and 5 seconds.
        long hours = leftTime / 3600000;
        long minutes = (leftTime % 3600000) / 60000;
        long seconds = (leftTime % 60000) / 1000;

        if (hours > 0) {
            builder.append(hours);
            builder.append(getContext().getString(R.string.time_hour));
        }
        if (hours > 0 || minutes > 0) {
            builder.append(minutes);
            builder.append(getContext().getString(R.string.time_minute));
        }
        // The seconds part is always appended, e.g. 59,000 ms shows only "59" with the second
        // unit.
        if (hours > 0 || minutes > 0 || seconds >= 0) {
            builder.append(seconds);
            builder.append(getContext().getString(R.string.time_second));
        }

        timeView.setText(builder);

        // This is reached once less than a second remains. Ticking stops, and run is posted
        // immediately to switch from counting to the start, to counting to the end, or to the
        // ended text.
        if (hours == 0 && minutes == 0 && seconds == 0) {
            ticking = false;

            // Schedule a check for the next state.
            refreshPending = true;
            timeView.post(this);
        }
    }

    private void scheduleTick() {
        updateTimeText();
        // Repaints and reposts run after one second; run calls back here while ticking is true, so
        // clearing ticking ends the loop.
        timeView.postDelayed(this, 1000);
    }

    public void setTimes(long startTime, long endTime) {
        // Non-positive values are ignored and the previous times are kept.
        if (startTime <= 0 || endTime <= 0) {
            return;
        }

        this.startTime = startTime;
        this.endTime = endTime;
        this.updateState();
    }

    @Override
    public void onClick(View v) {
        if (startTime > 0 && endTime > 0) {
            String tip = null;

            if (ended) {
                tip = getContext().getString(R.string.limit_shopping_next_prompt);
            }
            // Checked after ended, so the "coming" tip wins if both flags are set.
            if (upcoming) {
                tip = getContext().getString(R.string.limit_shopping_coming);
            }

            if (!TextUtils.isEmpty(tip)) {
                Toast.makeText(getContext(), tip, Toast.LENGTH_LONG).show();
                return;
            }
        }

        // Requires setOnClickListener to have been called, since the stored listener is used
        // without a check.
        clicked = true;
        clickListener.onClick(v);
    }

    @Override
    public void run() {
        if (refreshPending) {
            refreshPending = false;
            updateState();
        } else {
            if (ticking) {
                scheduleTick();
            }
        }
    }

    public void setIconView(int resId) {
        iconView.setImageResource(resId);
    }

    public void setNameView(int resId) {
        nameView.setText(resId);
    }

    public void setNameView(String name) {
        nameView.setText(name);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        this.clickListener = l;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // A button with no times keeps plain selection behaviour.
        if (startTime <= 0 || endTime <= 0) {
            return;
        }

        if (selected) {
            clicked = false;
            contentLayout.setVisibility(GONE);
            maskLayout.setVisibility(VISIBLE);

            // An ended sale shows the mask with its "next" text and does not tick.
            if (!ended) {
                ticking = true;
                scheduleTick();
            }
        } else if (!clicked) {
            maskLayout.setVisibility(GONE);
            contentLayout.setVisibility(VISIBLE);
            ticking = false;
        }
    }

}
