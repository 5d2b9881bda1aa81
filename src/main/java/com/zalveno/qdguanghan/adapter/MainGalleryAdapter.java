/*
 * Drives a CarouselView of image tiles built from GetContentListData content. setData reads column
 * count and gap from the layout JSON, stores the contents and refreshes. With infinite set, the
 * adapter reports Integer.MAX_VALUE rows, and toRealPosition wraps each row onto the content list
 * so the carousel scrolls without end. onBindViewHolder loads the image with Glide, records the
 * view under its wrapped index and tracks the focused row. That row is what getFocusedIndex
 * reports and what the pending-focus check in onViewAttachedToWindow compares against.
 */
package com.zalveno.qdguanghan.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.CarouselItemView;
import com.zalveno.utils.LayoutUtils;
import com.zalveno.widget.CarouselView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MainGalleryAdapter extends CarouselView.CarouselAdapter<MainGalleryAdapter.CarsouseViewHolder> {

    private List items = new ArrayList();
    private OnItemSelectListener selectListener;
    private int focusedPosition = 0;
    private boolean pendingFocus = false;
    private HashMap<String, View> itemViews = new HashMap<>();
    /**
     * Not a tile width: holds LayoutUtils.getAdapterWidth of the layout's hgap and serves as
     * per-column spacing in onCreateViewHolder.
     */
    private int itemWidth = 0;
    /**
     * Starts at 3 and is reset to 3 when the layout's cols is missing or 0.
     */
    private int columns = 3;
    /**
     * Never changed in this class, so any non-empty list yields an endless row count.
     */
    private boolean infinite = true;
    private Context context;

    public interface OnItemSelectListener {
        void onItemSelect(View view, int position);
    }

    public MainGalleryAdapter(Context context) {
        this.context = context;
    }

    /**
     * Wraps rows past the end: with 4 items, row 9 gives 9 % 4 = 1. With no items, or a row
     * already in range, the value is returned unchanged.
     */
    private int toRealPosition(int position){
        int count = getCount();
        if(count > 0 && position > count - 1){
            return position % count;
        } else{
            return position;
        }
    }

    /**
     * Keys are wrapped indices, as stored by onBindViewHolder; null when none was bound.
     */
    public View getViewAt(int position) {
        return  itemViews.get((position) + "");
    }

    public GetContentListData.Content getContentAt(int index){
        // Wrapping first lets any row of the endless carousel map to an item.
        index = toRealPosition(index);
        if(index < getCount()){
            return (GetContentListData.Content)items.get(index);
        } else{
            return null;
        }
    }

    // An infinite carousel reports an endless count and wraps positions.
    @Override
    public int getItemCount() {
        if(infinite && getCount() > 0){
            // An empty list reports 0 rows, so no holder is bound without content.
            return Integer.MAX_VALUE;
        } else{
            return getCount();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getRealCount() {
        // Both branches return columns: with 3 columns, 2 items give max(2, 3) = 3 and 5 items
        // give min(5, 3) = 3.
        if(items.size() < columns){
            return Math.max(items.size(), columns);
        }else {
            return Math.min(items.size(), columns);
        }
    }

    @Override
    public int getFocusedIndex() {
        return focusedPosition;
    }

    public void setData(GetContentListData data){
        JSONObject layout = data.getLayoutJson();
        if(layout != null){
            itemWidth = LayoutUtils.getAdapterWidth(context, layout.optInt("hgap"));
            // optInt returns 0 for a missing key, which the check below replaces with 3.
            columns = layout.optInt("cols");
            if(columns == 0){
                columns = 3;
            }
        }

        setItems(data.getContents());
        // setItems alone does not notify, so the refresh happens here. New columns and spacing
        // apply only to holders created afterwards.
        notifyDataSetChanged();
    }

    // Focuses the attached item once it matches the pending focus position.
    @Override
    public void onViewAttachedToWindow(CarsouseViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        if (pendingFocus) {
            if (holder.itemView != null && focusedPosition == holder.position) {
                holder.itemView.requestFocus();
                pendingFocus = false;
            }
        }
    }

    @Override
    public void onBindViewHolder(CarsouseViewHolder holder, final int position) {
        // getItemCount() is 0 when there are no items, so content is non-null here.
        GetContentListData.Content content = getContentAt(position);
        final int realPosition = toRealPosition(position);

        RequestManager requestManager = Glide.with(context);
        // Cancels any load still running for this recycled view so an earlier image cannot land on
        // it.
        requestManager.clear(holder.itemView);

        RequestBuilder<Drawable> requestBuilder;

        int width = holder.itemView.getWidth();
        int height = holder.itemView.getHeight();
        CarouselItemView imageView = (CarouselItemView)holder.itemView;

        // A measured view gets an exact override size; before layout its width is 0 and Glide
        // sizes the image itself.
        if(width > 0) {
            requestBuilder = requestManager.load(content.getImageUrl()).apply(new RequestOptions()
                    .placeholder(R.drawable.item_default_pic)
                    .error(R.drawable.item_default_pic)
                    .dontAnimate().override(width, height));
        } else{
            requestBuilder = requestManager.load(content.getImageUrl()).apply(new RequestOptions()
                    .placeholder(R.drawable.item_default_pic)
                    .error(R.drawable.item_default_pic));
        }

        requestBuilder.into(imageView);

        imageView.setData(content);
        // Stores the unwrapped adapter position, which is also what focusedPosition holds. The two
        // must match in onViewAttachedToWindow.
        holder.position = position;

        String index = "" + realPosition;
        if(itemViews.containsKey(index)){
            itemViews.remove(index);
        }
        // Several rows share one wrapped key, so the view bound last for that item is kept.
        itemViews.put(index, holder.itemView);

        holder.itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Stores the unwrapped row, the same value compared in onViewAttachedToWindow.
                    focusedPosition = position;
                    Log.i("","set position focus:" +position);
                    if(selectListener != null) {
                        selectListener.onItemSelect(v, position);
                    }
                }
            }
        });
    }

    public class CarsouseViewHolder extends RecyclerView.ViewHolder {

        public int position;

        public CarsouseViewHolder(CarouselItemView itemView) {
            super(itemView);
        }
    }

    public void setItems(List l) {
        items.clear();
        items.addAll(l);
    }

    @Override
    public CarsouseViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

        CarouselItemView itemView = new CarouselItemView(viewGroup.getContext());
        itemView.setImageResource(R.drawable.item_default_pic);
        itemView.setFocusable(true);
        itemView.setScaleType(ImageView.ScaleType.FIT_XY);
        if(viewGroup instanceof CarouselView){
            itemView.setParentView((CarouselView)viewGroup);
        }

        // The local itemWidth below is the tile width, while the field of that name is the
        // spacing. Example: parent 1920 px, padding 40 + 40, 3 columns, spacing 20 give (1920 - 60
        // - 80) / 3 = 593 px. The parent's current width is used, so it should be laid out before
        // holders are created.
        int margins = viewGroup.getPaddingLeft() + viewGroup.getPaddingRight();
        int spaces = columns * itemWidth;
        int itemWidth = (viewGroup.getWidth() - spaces - margins) / columns;
        itemView.setLayoutParams(new RecyclerView.LayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT));

        return new CarsouseViewHolder(itemView);
    }

}
