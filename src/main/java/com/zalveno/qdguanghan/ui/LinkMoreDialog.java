/*
 * Dialog with exit, back and refresh entries that closes itself on any of them and reports the
 * choice to an optional ILinkMore listener.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.zalveno.qdguanghan.R;

/**
 * MENU dialog of the web page screen: exit, back (in the page history) and refresh.
 */
public class LinkMoreDialog extends Dialog implements View.OnClickListener {
    public interface ILinkMore {
        void onExit();

        void onBack();

        void onRefresh();
    }

    private ILinkMore linkMoreListener;

    public LinkMoreDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_link_more);
        findViewById(R.id.link_more_exit).setOnClickListener(this);
        findViewById(R.id.link_more_back).setOnClickListener(this);
        findViewById(R.id.link_more_refresh).setOnClickListener(this);
        // Back receives the initial focus, so pressing confirm right away goes back a page rather
        // than exiting.
        findViewById(R.id.link_more_back).requestFocus();
    }

    public void setLinkMoreListener(ILinkMore linkMoreListener) {
        this.linkMoreListener = linkMoreListener;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the dialog even when no listener is set or the id matches none
        // of the three entries.
        dismiss();
        if (linkMoreListener == null) {
            return;
        }
        // Entries are told apart by view id, since all three share this dialog as their click
        // listener.
        int id = v.getId();
        if (id == R.id.link_more_exit) {
            linkMoreListener.onExit();
        } else if (id == R.id.link_more_back) {
            linkMoreListener.onBack();
        } else if (id == R.id.link_more_refresh) {
            linkMoreListener.onRefresh();
        }
    }
}
