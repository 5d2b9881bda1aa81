/*
 * Base holder for these list items; subclasses fill their view from a model and adapter position
 * in bind.
 */
package com.zalveno.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalveno.appbase.IModel;

public abstract class Win8ViewHolder extends RecyclerView.ViewHolder{
    public Win8ViewHolder(View itemView) {
        super(itemView);
    }

    abstract public void bind(IModel data, int position);
}
