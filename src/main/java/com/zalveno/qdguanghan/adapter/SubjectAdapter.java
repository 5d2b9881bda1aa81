/*
 * Binds a flat list of models into a Win8FocusRecycleView where every row has the single view type
 * 1004 and holders come from HolderFactory.createMainHolder. After each bind, the inherited
 * bindListener, if set, receives the row view.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.ViewGroup;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.adapter.holder.HolderFactory;
import com.zalveno.qdguanghan.adapter.holder.ViewHolderBase;
import com.zalveno.widget.Win8FocusRecycleView;
import com.zalveno.widget.Win8ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class SubjectAdapter extends Win8FocusRecycleView.Win8FocusRecycleViewAdapter {

    private List<IModel> items = new ArrayList<IModel>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return 1004;
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup parent, int type){
        return HolderFactory.getInstance().createMainHolder(parent, type);
    }

    public void setItems(List models) {
        // Copies the elements into the adapter's own list; no notify is sent.
        items.clear();
        items.addAll(models);
    }

    @Override
    public void onBindViewHolder(Win8ViewHolder holder, int position) {
        holder.bind(items.get(position), position);
        if(bindListener != null){
            bindListener.onBindView(holder.itemView);
        }
    }

}
