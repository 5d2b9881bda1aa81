/*
 * Fills a FocusGridView with count cells and no backing data: the caller's ViewInterface builds
 * each cell from its index alone, so getItem returns null.
 */
package com.zalveno.qdguanghan.adapter;

import android.view.View;
import android.view.ViewGroup;

import com.zalveno.tvui.widget.FocusGridView;

public class SeriesAdapter extends FocusGridView.FocusGridViewAdapter {
	
	public static interface ViewInterface {
		public View createView(int index, View convertView, ViewGroup parent);
	}
	
	private int count;
	private ViewInterface itemViewFactory = null;
	
	@Override
	public View getItemView(int index, View convertView, ViewGroup parent) {
		// setItemViewFactory must be called before the grid asks for views.
		return this.itemViewFactory.createView(index, convertView, parent);
	}
	
	public void setItemViewFactory(ViewInterface factory) {
		this.itemViewFactory = factory;
	}
	
	public void setCount(int count) {
		// The grid is not notified of the change here.
		this.count = count;
	}
	
	@Override
	public int getCount() {
		return count;
	}
	
	@Override
	public Object getItem(int position) {
		return null;
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}

}
