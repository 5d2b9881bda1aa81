/*
 * Builds a phone-number pad in code as four equal-height rows of Buttons that share one click
 * handler, and forwards each key's label text to an optional ITextCallback.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zalveno.qdguanghan.R;

/**
 * On-screen number pad of the phone sign-in: 1-9, delete and 0 in rows of three. Each key press
 * passes the key's text to the ITextCallback (the delete key passes the number_keyboard_delete
 * string).
 */
public class NumberKeyboardWrapper extends LinearLayout implements View.OnClickListener {
    public interface ITextCallback {
        void onTextInput(String key);
    }

    private ITextCallback textCallback;

    public NumberKeyboardWrapper(Context context) {
        super(context);
        init(context);
    }

    public NumberKeyboardWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public NumberKeyboardWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        // The delete key's label is this localized string, so a callback must compare against the
        // same resource to tell delete apart from a digit.
        String delete = context.getString(R.string.number_keyboard_delete);
        String[][] rows = {
                {"1", "2", "3"},
                {"4", "5", "6"},
                {"7", "8", "9"},
                {delete, "0"}};
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            row.setGravity(Gravity.CENTER);
            for (String key : keys) {
                Button button = new Button(context);
                button.setText(key);
                button.setFocusable(true);
                button.setBackgroundResource(R.drawable.item_bg_selector);
                button.setOnClickListener(this);
                row.addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f));
            }
            // Height 0 with weight 1 splits the pad's height equally among the four rows.
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        }
    }

    public void setITextCallback(ITextCallback textCallback) {
        this.textCallback = textCallback;
    }

    @Override
    public void onClick(View v) {
        // Every child key is a Button, so its label text is what identifies the key; when no
        // callback is set, presses are dropped.
        if (textCallback != null && v instanceof Button) {
            textCallback.onTextInput(((Button) v).getText().toString());
        }
    }
}
