/*
 * Fragment counterpart of that base: on resume and pause it passes the host activity and the
 * subclass's getPageName() to TongJi.
 */
package com.zalveno.qdguanghan.activity;

import android.app.Fragment;

import com.zalveno.utils.TongJi;

public abstract class FragmentBase extends Fragment {

    protected abstract String getPageName();

    @Override
    public void onPause() {
        super.onPause();
        TongJi.onPause(getActivity(), getPageName());
    }

    @Override
    public void onResume() {
        super.onResume();
        TongJi.onResume(getActivity(), getPageName());
    }

}
