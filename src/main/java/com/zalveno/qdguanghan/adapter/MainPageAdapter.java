/*
 * Flattens a page of MetroListData sections into one list of models for a Win8FocusRecycleView.
 * setItems expands some section types into an optional more entry plus their contents.
 * getItemViewType turns each model into a numeric type, and HolderFactory builds the holder for
 * that type. onBindViewHolder binds the model and then passes the row view to the inherited
 * bindListener.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.ViewGroup;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.adapter.holder.HolderFactory;
import com.zalveno.qdguanghan.adapter.holder.ViewHolderBase;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.widget.Win8FocusRecycleView;
import com.zalveno.widget.Win8ViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MainPageAdapter extends Win8FocusRecycleView.Win8FocusRecycleViewAdapter {

    private List<IModel> items = new ArrayList<IModel>();

    private IModel getModel(int index){
        return items.get(index);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ViewHolderBase onCreateViewHolder(ViewGroup viewGroup, int position) {
        // The second argument is the view type, not a position.
        return HolderFactory.getInstance().createItemHolder(viewGroup, position);
    }

    @Override
    public int getItemViewType(int position) {
        IModel model = getModel(position);
        if(model instanceof MetroListData) {
            MetroListData item = (MetroListData) model;
            // Sections carry their own display type.
            return item.getDisplayType();
        }else if(model instanceof HFRecordContent){
            HFRecordContent item = (HFRecordContent) model;
            int displayType = 1000;
            String type = "";
            // A record type other than favorite or history leaves type empty, so parseInt throws
            // and 1000 is returned.
            if("favorite".equals(item.getRecordType())){
                type = GetContentListData.Content.ContentType.FAVORITE.toString();
            }else if("history".equals(item.getRecordType())){
                type = GetContentListData.Content.ContentType.HISTORY.toString();
            }
            try {
                displayType = Integer.parseInt(type);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return displayType;
        } else if(model instanceof GetContentListData.Content){
            GetContentListData.Content item = (GetContentListData.Content) model;
            int displayType = 1000;
            try {
                // The enum constant's toString must be a decimal number; otherwise the type stays
                // 1000.
                displayType = Integer.parseInt(item.getContentType().toString());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return displayType;
        }else{
            // Any other model class gets the default type 1000.
            return 1000;
        }
    }

    public void setItems(List models) {
        items.clear();
        for(int i = 0; i < models.size(); i++){
            // Every element must be a MetroListData, or this cast throws.
            MetroListData data = (MetroListData) models.get(i);
            int displayType = data.getDisplayType();
            // These lists are expanded into their contents.
            switch (displayType) {
                case 1002:
                case 1003:
                case 1006:
                    // For these types the section itself is not added: a more entry may come
                    // first, then every content item of the section.
                    addMoreEntry(data);
                    items.addAll(data.getContentList().getContents());
                    break;
                default:
                    items.add(data);
                    break;
            }
        }
    }

    private void addMoreEntry(MetroListData list){
        // Only sections that have more content and are not already selectable get an extra
        // selectable entry of type 1005 with the same title, placed before their items.
        if(list.hasMore() && !list.isSelectable()){
            MetroListData more = new MetroListData();
            more.setListTitle(list.getListTitle());
            more.setDisplayType(1005);
            more.setSelectable(true);
            items.add(more);
        }
    }

    /**
     * Appends after existing items without notifying, and uses the visible contents, whereas
     * setItems adds the full contents.
     */
    public void addMetroList(MetroListData list){
        addMoreEntry(list);
        items.addAll(list.getVisibleContents());
    }

    public void resetItems(){
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(Win8ViewHolder viewHolder, int position) {
        // Skips a position beyond the current list.
        if(position < getItemCount()) {
            IModel m = getModel(position);
            viewHolder.bind(m, position);
            if(bindListener != null){
                bindListener.onBindView(viewHolder.itemView);
            }
        }
    }

}
