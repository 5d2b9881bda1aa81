/*
 * A horizontally scrolling strip of tab labels that keeps one label selected and keeps a ViewPager
 * on the matching page. Labels added through addLabel go into one inner horizontal LinearLayout.
 * Focus on a label, or a click on it, marks that label selected, enables it and moves the pager to
 * its index. Arrow keys that nothing else consumes become a focus search from the selected label.
 * focusHeld records whether the strip holds focus, and OnHoldFocusListener hears true when a label
 * takes focus and false when a key moves focus out of the strip.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

public class LabelContainer extends HorizontalScrollView implements
        View.OnFocusChangeListener {

    /**
     * The scroll view's only direct child; a label's index here is also the ViewPager page it
     * selects.
     */
    private LinearLayout container;
    /**
     * The one label in selected state; it is null until the first selection, and executeKeyEvent
     * ignores keys while it is null.
     */
    private View selectedView;
    private ViewPager pager;
    /**
     * Set once a label gains focus, and cleared whenever executeKeyEvent moves focus.
     */
    private boolean focusHeld;
    private OnHoldFocusListener holdFocusListener;

    public LabelContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LabelContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public LabelContainer(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setHorizontalScrollBarEnabled(false);
        setVerticalScrollBarEnabled(false);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow wider than the scroll view, so it can scroll
        // horizontally.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.MATCH_PARENT);
        addView(container, params);
    }

    /**
     * Clears the old label before marking the new one, so at most one label is selected at a time.
     */
    private void setSelectStatus(View label) {
        if (null != selectedView) {
            selectedView.setSelected(false);
        }
        selectedView = label;
        selectedView.setSelected(true);
    }

    /**
     * Returns null for a position outside the current labels, which selectLabel and
     * requestChildFocus check for.
     */
    public View getChildView(int position) {
        return container.getChildAt(position);
    }

    public void clearLabels() {
        container.removeAllViews();
    }

    /**
     * Labels are appended, so a label's position is the number of labels added before it since the
     * last clearLabels.
     */
    public void addLabel(Label label) {
        View labelView = label.getLabelView();
        labelView.setOnFocusChangeListener(this);
        // A click goes through onFocusChange as a focus gain, so clicking selects the label and
        // turns the pager even when focus does not change.
        labelView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onFocusChange(v, true);

            }
        });
        container.addView(labelView);
    }

    /**
     * Marks the label selected without focusing it or moving the pager.
     */
    public void selectLabel(int position) {
        View v = getChildView(position);
        if (v == null) {
            return;
        }
        setSelectStatus(v);
    }

    public boolean isFocusHeld() {
        return focusHeld;
    }

    /**
     * Focusing a label fires onFocusChange, which selects it and turns the pager.
     */
    public void requestChildFocus(int position) {
        View view = getChildView(position);
        if (view == null) {
            return;
        }
        view.requestFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event) || executeKeyEvent(event);
    }

    /**
     * Searches focus from the selected label rather than from the focused view. A key-down arrow
     * is consumed (true) even when no target is found, and key-up is never consumed.
     */
    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            return false;
        }

        if (null == selectedView) {
            return false;
        }

        int keyCode = event.getKeyCode();
        int direction = -1;
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            direction = View.FOCUS_UP;
            break;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            direction = View.FOCUS_LEFT;
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            direction = View.FOCUS_RIGHT;
            break;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            direction = View.FOCUS_DOWN;
            break;
        default:
            return false;
        }

        if (-1 != direction) {
            View nextFocus = selectedView.focusSearch(direction);
            int index = container.indexOfChild(nextFocus);
            if (null != nextFocus) {
                // An index of -1 means the target lies outside the label row, so the listener
                // hears false only when focus leaves the strip. Moving between labels also clears
                // focusHeld, and the new label's onFocusChange then sets it again and reports
                // true.
                if (-1 == index && focusHeld && holdFocusListener != null) {
                    holdFocusListener.onHoldFocusChanged(false);
                }
                focusHeld = false;
                nextFocus.requestFocus();
            }
        }

        return true;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // A label is enabled only while it has focus.
        v.setEnabled(hasFocus);
        if (hasFocus) {
            setSelectStatus(v);
            int currentItem = container.indexOfChild(selectedView);
            // pager must have been set through setPager before any label gains focus or is
            // clicked.
            pager.setCurrentItem(currentItem);
            if (!focusHeld) {
                focusHeld = true;
                if (holdFocusListener != null) {
                    holdFocusListener.onHoldFocusChanged(focusHeld);
                }
            }
        }
    }

    public void setOnHoldFocusListener(OnHoldFocusListener listener) {
        this.holdFocusListener = listener;
    }

    public static interface OnHoldFocusListener {
        public void onHoldFocusChanged(boolean holded);
    }

    public static interface Label {

        public View getLabelView();
    }

    public void setPager(ViewPager pager) {
        this.pager = pager;
    }
}
