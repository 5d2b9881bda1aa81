/*
 * Backs a navigation RecyclerView of LeftNavItem rows, one per Model. onBindViewHolder hands each
 * row its model and position. The focus listener, if set before views are created, is attached to
 * each new LeftNavItem. setFocusPosition arms a pending focus that onViewAttachedToWindow
 * completes when the row reporting that position through getPosition attaches.
 */
package com.zalveno.qdguanghan.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.zalveno.appbase.prj.Model;
import com.zalveno.qdguanghan.ui.LeftNavItem;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LeftNavAdapter extends RecyclerView.Adapter<LeftNavAdapter.ViewHolder>  {

    private List<Model> models = new ArrayList<>();
    private LeftNavItem.OnItemFocusListener focusListener;
    private int focusedPosition = 0;
    private boolean pendingFocus = false;

    /**
     * Every created holder is appended and none is removed; the copy-on-write list lets callers of
     * getHolders iterate while new holders are added.
     */
    private List<ViewHolder> holders = new CopyOnWriteArrayList<>();

    public void setFocusPosition(int position) {
        this.focusedPosition = position;
        pendingFocus = true;
    }

    /**
     * Uses List.indexOf, so matching is by equals; returns -1 for a null or absent model.
     */
    public int indexOfModel(Model model){
        if(models != null && model != null){
            return models.indexOf(model);
        }else{
            return -1;
        }
    }

    public List<ViewHolder> getHolders() {
        return holders;
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    // Focuses the attached item once it matches the pending focus position.
    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (pendingFocus) {
            if (holder.item != null && focusedPosition == holder.item.getPosition()) {
                // requestFocus has no effect on a non-focusable view, so focusability is set
                // first.
                holder.item.setFocusable(true);
                holder.item.requestFocus();
                pendingFocus = false;
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        LeftNavItem item = new LeftNavItem(viewGroup.getContext());
        ViewHolder viewHolder = new ViewHolder(item);

        if(focusListener != null){
            // Holders created before setOnItemFocusListener keep no listener.
            item.setOnItemFocusListener(focusListener);
        }

        holders.add(viewHolder);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.model = models.get(position);
        holder.item.bind(holder.model, position);
    }

    public void setOnItemFocusListener(LeftNavItem.OnItemFocusListener listener) {
        this.focusListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        public Model model;
        public LeftNavItem item;

        public ViewHolder(LeftNavItem itemView) {
            super(itemView);
            item = itemView;
        }

    }

    /**
     * No notify is sent; the caller refreshes the list view.
     */
    public void setModels(List models) {
        this.models.clear();
        this.models.addAll(models);
    }

}
