/*
 * Builds a remote-control search keyboard entirely in code: a vertical stack of equal-height rows
 * of equal-width Buttons, with letters and digits first and a clear/delete row last. Clicks go to
 * one shared handler that forwards them to the OnKeyInputListener. Key events pass through
 * dispatchKeyEvent, which sends focus off the right edge to the ImeCallback's fragment. Both
 * listeners are optional and are set from outside after construction.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalveno.qdguanghan.R;

/**
 * Search keyboard for the remote: letters A-Z and digits 0-9 in rows of six, plus clear and
 * delete. Key presses go to the OnKeyInputListener (the input layout); moving right off the
 * board hands the focus to the results through the ImeCallback.
 */
public class ImeBoard extends LinearLayout implements View.OnClickListener {
    public static final int SEARCH_TYPE_HOTWORD = 0;
    public static final int SEARCH_TYPE_INPUT = 1;

    public interface ImeCallback {
        /** Focus the visible fragment, or the input when the results show. */
        void focusFragOrInput();

        /** Focus the visible fragment's content. */
        void focusFrag();

        void onSearchTypeChanged(String text, int type);

        boolean isFragFocusable();

        void onImeHidden();
    }

    public interface OnKeyInputListener {
        void onKeyInput(String key);

        void onDelete();

        void onClear();
    }

    private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final int COLUMNS = 6;

    private ImeCallback imeCallback;
    private OnKeyInputListener keyInputListener;
    private Button clearButton;
    private Button deleteButton;

    public ImeBoard(Context context) {
        super(context);
        init(context);
    }

    public ImeBoard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LinearLayout row = null;
        // The 36 keys at six per row fill exactly six rows: a new row starts at i = 0, 6, 12, 18,
        // 24 and 30, so the last letter/digit row is full.
        for (int i = 0; i < KEYS.length(); i++) {
            if (i % COLUMNS == 0) {
                row = newRow(context);
            }
            row.addView(newKey(context, String.valueOf(KEYS.charAt(i))), new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        }
        // Clear and delete always get a seventh row of their own, each taking half its width;
        // because every row has weight 1, all seven rows share the board's height equally.
        row = newRow(context);
        clearButton = newKey(context, context.getString(R.string.ime_clear));
        deleteButton = newKey(context, context.getString(R.string.ime_delete));
        row.addView(clearButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
        row.addView(deleteButton, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private LinearLayout newRow(Context context) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        row.setGravity(Gravity.CENTER);
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        return row;
    }

    /**
     * Every key, clear and delete included, is a focusable Button with this board as its click
     * listener, which is why onClick must tell them apart.
     */
    private Button newKey(Context context, String text) {
        Button button = new Button(context);
        button.setText(text);
        button.setFocusable(true);
        button.setBackgroundResource(R.drawable.item_bg_selector);
        button.setOnClickListener(this);
        return button;
    }

    public void setImeCallback(ImeCallback imeCallback) {
        this.imeCallback = imeCallback;
    }

    public ImeCallback getImeCallback() {
        return imeCallback;
    }

    public void setOnKeyInputListener(OnKeyInputListener keyInputListener) {
        this.keyInputListener = keyInputListener;
    }

    @Override
    public void onClick(View v) {
        if (keyInputListener == null) {
            return;
        }
        // Clear and delete are matched by reference before the generic Button branch, since they
        // are Buttons too and would otherwise be sent as typed text.
        if (v == clearButton) {
            keyInputListener.onClear();
        } else if (v == deleteButton) {
            keyInputListener.onDelete();
        } else if (v instanceof Button) {
            keyInputListener.onKeyInput(((Button) v).getText().toString());
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            View focused = findFocus();
            // FocusFinder searches only within this board, so a null result means no key lies to
            // the right of the focused one.
            if (focused != null && FocusFinder.getInstance().findNextFocus(this, focused, FOCUS_RIGHT) == null) {
                // right edge of the board: over to the fragment when it can take the focus
                if (imeCallback != null && imeCallback.isFragFocusable()) {
                    imeCallback.focusFrag();
                    return true;
                }
            }
        }
        // Other keys get normal handling, as does RIGHT when no callback is set or the fragment
        // cannot take focus; normal handling may still move focus outside the board.
        return super.dispatchKeyEvent(event);
    }
}
