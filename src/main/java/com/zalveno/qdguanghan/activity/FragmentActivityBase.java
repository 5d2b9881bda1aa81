/*
 * Abstract FragmentActivity base that passes the activity and each subclass's getPageName() to
 * TongJi on every resume and pause, after the superclass call.
 */
package com.zalveno.qdguanghan.activity;

import android.support.v4.app.FragmentActivity;

import com.zalveno.utils.TongJi;

public abstract class FragmentActivityBase extends FragmentActivity {

    protected abstract String getPageName();

    @Override
    protected void onPause() {
        super.onPause();
        TongJi.onPause(this, getPageName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, getPageName());
    }
}
