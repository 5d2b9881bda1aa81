/*
 * Keeps the text last given by callers in rawText. Once the width is known, it replaces the shown
 * text with a copy that has a newline wherever the next character would pass the content width.
 * The split is posted, so it runs after the current layout pass, and it is triggered again by a
 * width change or by setText on a laid-out view. The splitting flag marks the view's own setText
 * call so that this call neither overwrites rawText nor posts another split.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that breaks its text at character boundaries rather than at words, so long product
 * titles with mixed Latin and Chinese text fill each line instead of leaving ragged gaps.
 */
public class AutoSplitTextView extends TextView {
    /**
     * Kept unsplit so that a new width re-splits the original text, not text that already holds
     * inserted breaks.
     */
    private CharSequence rawText = "";
    private boolean splitting = false;

    public AutoSplitTextView(Context context) {
        super(context);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSplitTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!splitting) {
            rawText = text == null ? "" : text;
            // With width 0 nothing is posted; onSizeChanged posts the split once the width
            // arrives.
            if (getWidth() > 0) {
                post(this::split);
            }
        }
        super.setText(text, type);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(this::split);
        }
    }

    /**
     * Inserts a line break wherever the next character would overflow the available width.
     */
    private void split() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        if (available <= 0 || TextUtils.isEmpty(rawText)) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        String[] lines = rawText.toString().replaceAll("\r", "").split("\n");
        for (int l = 0; l < lines.length; l++) {
            String line = lines[l];
            // A source line that fits is copied whole.
            if (getPaint().measureText(line) <= available) {
                sb.append(line);
            } else {
                float lineWidth = 0;
                for (int i = 0; i < line.length(); i++) {
                    char c = line.charAt(i);
                    float cw = getPaint().measureText(String.valueOf(c));
                    // Example: with 100 px available and 30 px per character, three characters
                    // make 90 px and the fourth would reach 120, so a newline goes before it and
                    // the count restarts at its 30 px.
                    if (lineWidth + cw > available) {
                        sb.append('\n');
                        lineWidth = 0;
                    }
                    sb.append(c);
                    lineWidth += cw;
                }
            }
            if (l < lines.length - 1) {
                sb.append('\n');
            }
        }
        splitting = true;
        // setText(CharSequence) goes through the overridden setText above, where the flag stops it
        // from replacing rawText.
        setText(sb.toString());
        splitting = false;
    }
}
