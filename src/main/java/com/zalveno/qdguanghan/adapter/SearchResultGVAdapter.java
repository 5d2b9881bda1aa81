/*
 * Lets a FocusGridView show any list of items. A caller-supplied ItemViewFactory builds each cell
 * from the item, its index and the view to recycle.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.widget.FocusGridView;

import java.util.List;

public class SearchResultGVAdapter<T> extends FocusGridView.FocusGridViewAdapter {
	
	public static interface ItemViewFactory<T> {
		public View createItemView(int index, T curItem, View convertView, ViewGroup parent);
	}
	
	private List<T> items;
	private ItemViewFactory<T> itemViewFactory = null;
	
	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		// The factory must be set before the grid asks for views.
		return this.itemViewFactory.createItemView(index, items.get(index), convertView, parent);
	}
	
	public void setItemViewFactory(ItemViewFactory<T> factory) {
		this.itemViewFactory = factory;
	}
	
	public void setItems(List<T> items) {
		// Keeps the caller's list itself, so later changes to that list show up here.
		this.items = items;
	}
	
	@Override
	public int getCount() {
		// No list yet means an empty grid.
		return items == null ? 0 : items.size();
	}
	
	@Override
	public T getItem(int position) {
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public int getViewTypeCount() {
		return 1;
	}

}
