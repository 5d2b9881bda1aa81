/*
 * Declares an abstract RecyclerView adapter base whose view holder type is the inner
 * BaseViewHolder, which only wraps the item view.
 */
package com.zalveno.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Recycle Adapter基类
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        protected BaseViewHolder(View itemView) {
            super(itemView);
        }
    }
}
