/*
 * Builder collects the texts, icon and listeners, and create inflates the dialog layout and wires
 * them all in one pass. The dialog class itself adds nothing beyond Dialog. A button whose text is
 * null or empty is hidden, and so is the icon when none is given. A click only calls the matching
 * listener with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE; nothing dismisses the dialog
 * for the caller.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

/**
 * The app-update offer: icon, title, the release notes and two buttons ("update" and "later").
 * Built with UpdateDialog.Builder.
 */
public class UpdateDialog extends Dialog {

    public UpdateDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private Drawable icon;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener keyListener) {
            this.keyListener = keyListener;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        /**
         * Resolves the string resource at once through the builder's context and then defers to
         * the String version.
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(context.getString(textId), listener);
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(context.getString(textId), listener);
        }

        public UpdateDialog create() {
            // Every call to create makes a new dialog from the builder's current values.
            final UpdateDialog dialog = new UpdateDialog(context, R.style.dialog);
            dialog.setContentView(R.layout.dialog_update);
            ImageView iconView = (ImageView) dialog.findViewById(R.id.update_dialog_icon);
            TextView titleView = (TextView) dialog.findViewById(R.id.update_dialog_title);
            TextView messageView = (TextView) dialog.findViewById(R.id.update_dialog_message);
            Button positiveButton = (Button) dialog.findViewById(R.id.update_dialog_positive);
            Button negativeButton = (Button) dialog.findViewById(R.id.update_dialog_negative);
            if (icon != null) {
                iconView.setImageDrawable(icon);
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setText(title);
            messageView.setText(message);
            // TextUtils.isEmpty treats null and "" alike, so a button that was never set up stays
            // hidden.
            if (!TextUtils.isEmpty(positiveText)) {
                positiveButton.setText(positiveText);
                // The listener field is read when the button is clicked, not when create runs. So
                // setting a new listener on the builder afterwards changes what this dialog calls.
                positiveButton.setOnClickListener(v -> {
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            } else {
                positiveButton.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(negativeText)) {
                negativeButton.setText(negativeText);
                negativeButton.setOnClickListener(v -> {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
            }
            if (keyListener != null) {
                // Set only when one is given; otherwise Dialog's default key handling stays.
                dialog.setOnKeyListener(keyListener);
            }
            // Neither Back nor a touch outside can close it, so the listeners must dismiss it
            // themselves.
            dialog.setCancelable(false);
            // Focus starts on the positive button so that OK on the remote accepts.
            positiveButton.requestFocus();
            return dialog;
        }
    }
}
