/*
 * Turns ImeBoard key events into edits of a TextView. Each key, delete or clear rebuilds the whole
 * string and sets it back, so registered TextWatchers fire once per edit. The ImeBoard's callback
 * is read again on every edit, so it can be set or replaced at any time, and it may be null.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

/**
 * Search box of the search screen: the typed text above an ImeBoard. Text watchers hear every
 * change (typed, set from a hot word, or cleared).
 */
public class SearchInputLayout extends LinearLayout implements ImeBoard.OnKeyInputListener {
    private TextView inputView;
    private ImeBoard imeBoard;

    public SearchInputLayout(Context context) {
        super(context);
        init(context);
    }

    public SearchInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.layout_search_input, this, true);
        inputView = (TextView) findViewById(R.id.search_input_text);
        imeBoard = (ImeBoard) findViewById(R.id.search_input_ime);
        imeBoard.setOnKeyInputListener(this);
    }

    public void addTextWatcher(TextWatcher watcher) {
        inputView.addTextChangedListener(watcher);
    }

    public void setDVBImeCallback(ImeBoard.ImeCallback callback) {
        imeBoard.setImeCallback(callback);
    }

    public ImeBoard getImeBoard() {
        return imeBoard;
    }

    public String getSearchString() {
        return inputView.getText().toString();
    }

    public void setSearchString(CharSequence text) {
        inputView.setText(text);
    }

    /**
     * Empties the box and tells the callback that the keyboard input is over.
     */
    public void clearInput() {
        // Watchers added through addTextWatcher fire on this setText, before the callback is told.
        inputView.setText("");
        ImeBoard.ImeCallback callback = imeBoard.getImeCallback();
        if (callback != null) {
            callback.onImeHidden();
        }
    }

    private void typed(String text) {
        ImeBoard.ImeCallback callback = imeBoard.getImeCallback();
        if (callback != null) {
            // The callback hears the new text before the box shows it, so getSearchString called
            // inside the callback still returns the old text.
            callback.onSearchTypeChanged(text, ImeBoard.SEARCH_TYPE_INPUT);
        }
        inputView.setText(text);
    }

    @Override
    public void onKeyInput(String key) {
        // Appends the key to the current text: "ab" plus "c" becomes "abc".
        typed(getSearchString() + key);
    }

    @Override
    public void onDelete() {
        String text = getSearchString();
        if (text.length() > 0) {
            // Drops the last character. On empty text nothing happens and no callback fires.
            typed(text.substring(0, text.length() - 1));
        }
    }

    @Override
    public void onClear() {
        // Only a non-empty box is cleared, so clearing an empty box does not call onImeHidden.
        if (getSearchString().length() > 0) {
            clearInput();
        }
    }
}
