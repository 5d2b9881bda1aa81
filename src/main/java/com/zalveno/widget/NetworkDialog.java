/*
 * Shows a title-less two-button dialog inside a FocusLinearLayout, where the focused button gets
 * white text and the other dark gray. Cancelling, for example with back, clicks cancelTarget when
 * set and otherwise the cancel button, so those buttons' click listeners decide the outcome.
 * Volume keys are swallowed while it is shown.
 */
package com.zalveno.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.cvte.shop.R;
import com.zalveno.tvui.OnChildViewSelectedListener;
import com.zalveno.tvui.widget.FocusLinearLayout;

public class NetworkDialog extends Dialog implements DialogInterface.OnCancelListener , DialogInterface.OnShowListener{
    private Button okButton;
    private Button cancelButton;
    private FocusLinearLayout focusLayout;

    public NetworkDialog(Context context) {
        super(context, R.style.dialog);
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_network);
        okButton = (Button) findViewById(R.id.button_ok);
        cancelButton = (Button) findViewById(R.id.button_cancel);
        focusLayout = (FocusLinearLayout) findViewById(R.id.dialog_focus_layout);
        // Focus moves instantly with no highlight drawable, and the selected child is scaled to
        // 108%.
        focusLayout.setFocusMovingDuration(0);
        focusLayout.setFocusHighlightDrawable(0);
        focusLayout.setFocusScale(1.08f,1.08f);
        focusLayout.setOnChildViewSelectedListener(new OnChildViewSelectedListener() {
            @Override
            public void onChildViewSelected(View view, boolean hasFocus) {
                if(view instanceof Button){
                    ((Button)view).setTextColor(hasFocus ? Color.WHITE : Color.DKGRAY);
                }
            }
        });
        // The first child, the first button in the layout, starts selected.
        focusLayout.setSelectedViewIndex(0);
        setOnCancelListener(this);
    }

    public Button getOkButton() {
        return okButton;
    }

    /**
     * When set, cancelling clicks this view instead of the cancel button.
     */
    View cancelTarget = null;

    public void setCancelTarget(View target) {
        cancelTarget = target;
    }
    /** Selects the given button of the row. */
    public void setFocusView(View button) {
        // A view that is not a direct child gives -1 and is ignored.
        int index = focusLayout.indexOfChild(button);
        if (index >= 0) {
            focusLayout.setSelectedViewIndex(index);
            focusLayout.invalidate();
        }
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling never dismisses silently; it simulates a click so the chosen view's listener
        // runs.
        if(cancelTarget != null) {
            cancelTarget.performClick();
        }
        else
            getCancelButton().performClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            // Consumes volume keys so they have no effect while the dialog is shown.
            case KeyEvent.KEYCODE_VOLUME_UP:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Bundle onSaveInstanceState() {
        // Moves focus into the button row before the window state is saved.
        focusLayout.requestFocus();
        return super.onSaveInstanceState();
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
    }
}
