/*
 * Feeds a horizontal RecyclerView of gallery images, one fixed-width GalleryImageView per content
 * item, and tracks which item has focus. onBindViewHolder loads each image, records the view in
 * itemViews under its position, and wires click and focus callbacks that forward to the two
 * listeners. Focus is set in two ways. setFocusPosition arms a pending request that
 * onViewAttachedToWindow carries out when the matching row attaches. restoreFocus instead focuses
 * a view already recorded in itemViews. Both paths share focusedPosition, which is also updated
 * whenever an item gains focus.
 */
package com.zalveno.qdguanghan.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.GalleryImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HDGalleryAdapter extends RecyclerView.Adapter<HDGalleryAdapter.HDViewHolder> {

    /**
     * Raw list of GetContentListData.Content; setItems replaces its contents without notifying, so
     * the caller must trigger a refresh afterwards.
     */
    private List items = new ArrayList();
    private OnItemClickListener clickListener;
    private OnItemSelectListener selectListener;
    private int focusedPosition = 0;
    private boolean pendingFocus = false;
    /**
     * Maps the decimal string of a bound position to the view last bound there. Entries are not
     * removed when a view is rebound to another position, so an old key can point at a view now
     * showing a different item.
     */
    private HashMap<String, View> itemViews = new HashMap<>();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }

    /**
     * Only records the position. The focus itself is taken later, in onViewAttachedToWindow, when
     * a holder bound to this position attaches.
     */
    public void setFocusPosition(int position) {
        Log.i("","set position:" +position);
        this.focusedPosition = position;
        pendingFocus = true;
    }

    /**
     * Returns null when no view has been bound at that position yet.
     */
    public View getViewAt(int position) {
        return  itemViews.get((position) + "");
    }
    public int getFocusPosition() {
        return focusedPosition;
    }

    public GetContentListData.Content getItemAt(int index){
        // Only the upper bound is checked: index 5 with 5 items returns null.
        if(index < getItemCount()){
            return (GetContentListData.Content)items.get(index);
        } else{
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Focuses the attached item once it matches the pending focus position.
    @Override
    public void onViewAttachedToWindow(HDViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (pendingFocus) {
            if (holder.itemView != null && focusedPosition == holder.position) {
                holder.itemView.requestFocus();
                pendingFocus = false;
            }
        }
    }

    @Override
    public HDViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        GalleryImageView itemView = new GalleryImageView(viewGroup.getContext());
        itemView.setFocusable(true);
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        // Width comes from a dimension resource; height fills the RecyclerView.
        int itemWidth = viewGroup.getContext().getResources().getDimensionPixelOffset(R.dimen.d_210dp);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        return new HDViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(HDViewHolder holder, final int position) {
        GetContentListData.Content content = (GetContentListData.Content) items.get(position);
        ((GalleryImageView)holder.itemView).setImageUrl(content.getGalleryImageUrl());
        holder.content = content;
        // Kept on the holder so that onViewAttachedToWindow can match it against the pending focus
        // position.
        holder.position = position;

        String index = "" + position;
        if(itemViews.containsKey(index)){
            itemViews.remove(index);
        }
        itemViews.put(index, holder.itemView);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both listeners are called without a null check, so they must be set before views
                // can be clicked or focused.
                clickListener.onItemClick(v, position);
            }
        });
        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Keeps focusedPosition in step with D-pad moves so restoreFocus returns to
                    // the last focused item.
                    focusedPosition = position;
                    Log.i("","set position focus:" +position);
                    selectListener.onItemSelect(v, position);
                }
            }
        });
    }

    public class HDViewHolder extends RecyclerView.ViewHolder {

        public GetContentListData.Content content;
        public int position;

        public HDViewHolder(GalleryImageView itemView) {
            super(itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }
    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.selectListener = listener;
    }

    public void setItems(List l) {
        items.clear();
        items.addAll(l);
    }

    /**
     * Acts only when a view for focusedPosition has been bound and recorded; otherwise nothing
     * happens, and unlike setFocusPosition it does not wait for a later attach.
     */
    public void restoreFocus(){
        View focusedView = getViewAt(focusedPosition);
        if (focusedView != null) {
            focusedView.requestFocus();
        }
    }
}
