package com.zalveno.widget;

import android.support.v7.widget.RecyclerView;

/**
 * Recycle Adapter基类
 */
public abstract class BaseRecycleAdapter extends RecyclerView.Adapter<BaseRecycleAdapter.BaseViewHolder> {

    /**
     * Placeholder holder with no item view; the only constructor passes null to the base holder.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {
        protected BaseViewHolder() {
            super(null);
        }
    }
}
