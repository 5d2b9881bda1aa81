/*
 * Rewrites any text it is given into one character per line and centres it. It does this in the
 * two-argument setText, which the other setText calls pass through.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * TextView that writes its text top to bottom, one character per line (the side prompts of the
 * category screen).
 */
public class TextViewVertical extends TextView {

    public TextViewVertical(Context context) {
        super(context);
        init();
    }

    public TextViewVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewVertical(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setGravity(Gravity.CENTER);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (text == null) {
            super.setText(null, type);
            return;
        }
        // Existing line breaks are dropped and one is put between every two characters, so "AB\nC"
        // becomes "A\nB\nC". The result is a plain String, so any styling spans in the input are
        // lost.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\n') {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(c);
        }
        super.setText(sb.toString(), type);
    }
}
