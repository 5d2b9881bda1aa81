/*
 * Supplies channel rows for a live-TV RecyclerView from a list of IPlayInfo. In mode 0 each row is
 * one channel. In mode 1 a title row is inserted at position 0 and every channel moves down one.
 * getItemViewType picks the title type or the default, and onCreateViewHolder builds either the
 * inflated title view or a BaseItem. onBindViewHolder then passes getPlayInfo's result to the
 * holder's bind.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.ui.widget.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class LiveChannelRecyclerAdapter extends RecyclerView.Adapter<LiveChannelRecyclerAdapter.BaseChannelViewHolder> {

    private List<IPlayInfo> playInfos = new ArrayList<IPlayInfo>();
    private ViewInterface itemFactory = null;
    /**
     * 1 enables the leading title row; any other value lists channels only.
     */
    private int mode = 0;
    private Context context;

    public LiveChannelRecyclerAdapter(Context context) {
        this.context = context;
    }

    public LiveChannelRecyclerAdapter(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        if(mode == 1) {
            // The extra slot is the title row: 5 channels give 6 rows.
            return playInfos.size()+1;
        }
        return playInfos.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply row positions.
        return position;
    }

    // In mode 1 the first row is a title row.
    @Override
    public int getItemViewType(int position) {
        if(mode == 1){
            if(position == 0){
                // 10 marks the title row; channel rows keep the base type 0.
                return 10;
            }
        }
        return super.getItemViewType(position);
    }

    public interface ViewInterface {
        public BaseItem createItem(ViewGroup viewGroup, int viewType);
    }

    @Override
    public BaseChannelViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if(viewType != 10) {
            BaseItem item = null;
            if (itemFactory != null) {
                item = itemFactory.createItem(viewGroup, viewType);
            }
            // When there is no factory, or the factory returns null, a plain BaseItem is used.
            if (item == null) {
                item = new BaseItem(viewGroup.getContext());
            }

            return new ChannelViewHolder(item);
        }else{
            // Inflated with the constructor's context and attachToRoot false, so RecyclerView
            // attaches the view itself.
            View itemView = LayoutInflater.from(context).inflate(R.layout.item_live_channel_title, viewGroup, false);
            return new ChannelTitleViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(BaseChannelViewHolder holder, int position) {
        Log.i("","data position:" + position);
        // For the title row getPlayInfo returns null, which ChannelTitleViewHolder ignores.
        holder.bind(getPlayInfo(position), position);
    }

    public abstract class BaseChannelViewHolder extends RecyclerView.ViewHolder {

        public abstract void bind(IPlayInfo playInfo, int position);

        public BaseChannelViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ChannelViewHolder extends BaseChannelViewHolder {

        private BaseItem item;

        public ChannelViewHolder(BaseItem itemView) {
            super(itemView);
            item = itemView;
        }

        @Override
        public void bind(IPlayInfo playInfo, int position) {
            item.bind(playInfo, position);
        }
    }

    public class ChannelTitleViewHolder extends BaseChannelViewHolder {

        public ChannelTitleViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bind(IPlayInfo playInfo, int position) {

        }
    }

    public void setItemFactory(ViewInterface factory) {
        this.itemFactory = factory;
    }

    public void setPlayInfos(List<IPlayInfo> infos) {
        // A null list leaves the current channels in place; no notify is sent either way.
        if(infos != null) {
            playInfos.clear();
            playInfos.addAll(infos);
        }
    }

    public IPlayInfo getPlayInfo(int position){
        int count = getItemCount();
        if(mode == 1){
            // Row 3 maps to playInfos index 2; row 0, the title, and rows past the end give null.
            if(position > 0 && position < count){
                return playInfos.get(position-1);
            }else {
                return null;
            }
        }else {
            if (position < count) {
                return playInfos.get(position);
            } else {
                return null;
            }
        }
    }

}
