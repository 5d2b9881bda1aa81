/*
 * Replaces the page's JavaScript alert, confirm and prompt with AlertDialogs built on the context
 * given at construction, all titled with the same tips string. None of the dialogs can be
 * cancelled, so the page's JsResult is settled only through a button: OK confirms, Cancel cancels,
 * and for a prompt OK returns the text typed into a single-line field that starts with the default
 * value.
 */
package com.zalveno.qdguanghan.browser;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;

import com.zalveno.qdguanghan.R;

public class MyWebChromeClient extends WebChromeClient {
    private Context context;

    public MyWebChromeClient(Context context) {
        this.context = context;
    }

    // ==========================================================================================================
    // WebChromeClient
    // ==========================================================================================================

    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.friendly_tips)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> result.confirm())
                .setCancelable(false)
                .show();
        // Returning true tells WebView the dialog is handled here, so the page's script waits
        // until a button calls confirm or cancel.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.friendly_tips)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> result.confirm())
                .setNegativeButton(R.string.cancel, (dialog, which) -> result.cancel())
                .setCancelable(false)
                .show();
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, final JsPromptResult result) {
        // The field starts with the page's default value, and OK hands back whatever text it holds
        // at that moment.
        final EditText editText = new EditText(view.getContext());
        editText.setSingleLine();
        editText.setText(defaultValue);

        new AlertDialog.Builder(context)
                .setView(editText)
                .setTitle(R.string.friendly_tips)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> result.confirm(editText.getText().toString()))
                .setNegativeButton(R.string.cancel, (dialog, which) -> result.cancel())
                .setCancelable(false)
                .show();
        return true;
    }

}
