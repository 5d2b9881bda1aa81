/*
 * Grid cells for one menu's contents, supplied by the nested ShoppingAdapter. getCount, getItem
 * and getView each fetch the content list again through menu.getContentList, using the Config
 * singleton, so each answer reflects what that call returns. Cell views are built by
 * PageItemFactory from each Content.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.ArrayList;
import java.util.List;

public class LimitedShoppingGridView extends FocusGridView {

    protected LimitedShoppingGridView() {
        super(null);
    }

    public static class ShoppingAdapter extends BaseAdapter {

        private Context context;
        /**
         * Collects each view that getView builds without a recycled view being passed in.
         */
        private List<View> views = new ArrayList<View>();
        private Menu menu;

        public ShoppingAdapter(Context context, Menu menu) {
            this.context = context;
            this.menu = menu;
        }

        @Override
        public int getCount() {
            // A null menu gives an empty grid.
            if (menu == null) {
                return 0;
            }
            return menu.getContentList(context, Config.getInstance()).getData().getContents().size();
        }

        @Override
        public Object getItem(int position) {
            if (menu == null) {
                return null;
            }
            ArrayList<Content> arrayList = menu.getContentList(context, Config.getInstance()).getData().getContents();

            // A null list, or a position past its end, gives a null item instead of an exception.
            if (arrayList != null && position < arrayList.size()) {
                return arrayList.get(position);
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The id is simply the position, so ids are stable only while the list order is.
            return position;
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            if (menu != null) {
                ArrayList<Content> arrayList = menu.getContentList(context, Config.getInstance()).getData().getContents();
                if (position < arrayList.size()) {
                    Content content = arrayList.get(position);
                    // The recycled view is passed to the item builder, which may reuse it.
                    View view = PageItemFactory.getInstance().createItem(content, context).getView(1, converView);
                    if (converView == null) {
                        views.add(view);
                    }
                    return view;
                }
            }
            // Returns null when there is no menu or the position is past the end of the content
            // list.
            return null;
        }

    }

}
