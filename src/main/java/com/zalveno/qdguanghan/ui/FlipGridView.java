/*
 * Holds a grid whose adapter lists the contents of a menu and shows each one in a
 * FlashSaleItemView.
 */
package com.zalveno.qdguanghan.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.Config;

import java.util.List;

public class FlipGridView extends GridView {

	protected FlipGridView() {
		super(null);
	}

	private GetMenuData.Menu menu;

	class GridAdapter extends BaseAdapter {
		FlipGridView owner;

		/**
		 * The list is fetched again on every call through the owner's menu and the Config
		 * singleton, so owner must be set before the adapter is used.
		 */
		private List<GetContentListData.Content> getContents() {
			return owner.menu.getContentList(owner.getContext(), Config.getInstance()).getData()
					.getContents();
		}

		@Override
		public int getCount() {
			return getContents().size();
		}

		@Override
		public Object getItem(int position) {
			return getContents().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FlashSaleItemView itemView;
			// A recycled view is assumed to be a FlashSaleItemView created here, and only its
			// content is replaced.
			if (null != convertView) {
				itemView = (FlashSaleItemView) convertView;
			} else {
				itemView = new FlashSaleItemView(owner.getContext());
			}
			itemView.setContent(getContents().get(position));
			return itemView;
		}

	}
}
