/*
 * Builds a no-title Dialog from a frame layout. Builder.create inflates the frame, puts the
 * caller's content view into its dialog_content holder and fills in the message. It then wires the
 * positive and negative buttons and moves focus to the first visible one. The Dialog subclass only
 * carries the views found there, so callers can adjust them after create.
 */
package com.zalveno.tvui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.FocusLinearLayout;

/**
 * Dialog built from a frame layout (R.layout.normal_view_dialog: a content holder and a row of
 * positive/negative buttons in a FocusLinearLayout) and a content view holding the message.
 */
public class CustomDialog extends Dialog {

    /**
     * These stay null when the frame layout lacks the matching id.
     */
    private Button positiveButton;
    private Button negativeButton;
    private TextView messageView;
    private FocusLinearLayout buttonLayout;

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public Button getPositiveButton() {
        return positiveButton;
    }

    public Button getNegativeButton() {
        return negativeButton;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public FocusLinearLayout getButtonLayout() {
        return buttonLayout;
    }

    public static class Builder {
        private final Context context;
        /**
         * A custom layout needs the same ids for its content, message and buttons to be wired.
         */
        private int layoutId = R.layout.normal_view_dialog;
        /**
         * 0 means not set.
         */
        private int style;
        private View contentView;
        private String message;
        /**
         * A text id of 0 keeps the layout's own button text.
         */
        private int positiveTextId;
        private int negativeTextId;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        /** The dialog's frame layout (default R.layout.normal_view_dialog). */
        public Builder setLayout(int layoutId) {
            this.layoutId = layoutId;
            return this;
        }

        /** The dialog's theme; 0 uses R.style.dialog. */
        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        /** The view shown above the buttons; its dialog_message text view shows the message. */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            this.positiveTextId = textId;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            this.negativeTextId = textId;
            this.negativeListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(context, style != 0 ? style : R.style.dialog);
            // Must come before setContentView, because Android refuses window features once
            // content is set.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View root = LayoutInflater.from(context).inflate(layoutId, null);
            ViewGroup holder = (ViewGroup) root.findViewById(R.id.dialog_content);
            if (contentView != null && holder != null) {
                // A view can have only one parent, so it is detached from any earlier one before
                // being added.
                if (contentView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                }
                holder.addView(contentView);
            }
            // Looked up in the whole tree, so the message view may live in the frame or in the
            // content view added above.
            dialog.messageView = (TextView) root.findViewById(R.id.dialog_message);
            // A null message leaves whatever text the layout already has.
            if (dialog.messageView != null && message != null) {
                dialog.messageView.setText(message);
            }
            dialog.positiveButton = (Button) root.findViewById(R.id.dialog_positive_button);
            dialog.negativeButton = (Button) root.findViewById(R.id.dialog_negative_button);
            dialog.buttonLayout = (FocusLinearLayout) root.findViewById(R.id.dialog_button_layout);
            bindButton(dialog, dialog.positiveButton, positiveTextId, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, dialog.negativeButton, negativeTextId, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            dialog.setContentView(root);
            // Gives a remote user a focused button at once: the positive one first, or the
            // negative one when the positive button is hidden.
            if (dialog.positiveButton != null && dialog.positiveButton.getVisibility() == View.VISIBLE) {
                dialog.positiveButton.requestFocus();
            } else if (dialog.negativeButton != null && dialog.negativeButton.getVisibility() == View.VISIBLE) {
                dialog.negativeButton.requestFocus();
            }
            return dialog;
        }

        private void bindButton(final CustomDialog dialog, Button button, int textId,
                                final DialogInterface.OnClickListener listener, final int which) {
            if (button == null) {
                return;
            }
            // No text and no listener hides the button. GONE also takes it out of the focus choice
            // in create.
            if (textId == 0 && listener == null) {
                button.setVisibility(View.GONE);
                return;
            }
            // A listener without a text id keeps the layout's label.
            if (textId != 0) {
                button.setText(textId);
            }
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A given listener runs instead of a dismiss, so it must close the dialog
                    // itself if needed. A button with no listener just dismisses.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
        }
    }
}
