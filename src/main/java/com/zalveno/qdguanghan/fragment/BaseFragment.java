/*
 * Lets a fragment supply only a layout id and a view setup step. onCreateView inflates that layout
 * without attaching it to the container, passes the root to initViews and returns it.
 */
package com.zalveno.qdguanghan.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
  protected abstract int getLayoutId();
  protected abstract void initViews(View rootView);
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
   View rootView =  inflater.inflate(getLayoutId(), container, false);
   initViews(rootView);
   return rootView;
  }
  
}
