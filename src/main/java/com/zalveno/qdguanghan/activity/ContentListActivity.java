/*
 * Shows the content list page: it only inflates activity_contentlist on creation and reports a
 * fixed page name.
 */
package com.zalveno.qdguanghan.activity;

import android.os.Bundle;

import com.zalveno.qdguanghan.R;

public class ContentListActivity extends ActivityBase {
    @Override
    protected String getPageName() {
        return "ContentListActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contentlist);
    }
}
