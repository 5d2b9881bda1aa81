/*
 * Puts a FocusGridView with a highlight drawable into a list row and attaches an adapter that
 * turns content models into page item views through PageItemFactory. bind makes no change, so the
 * grid shows only what the adapter's own list holds.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.tvui.widget.FocusGridView;

import java.util.ArrayList;
import java.util.List;

public class MainGridHolder extends ViewHolderBase {
	FocusGridView grid;
	MainGridHolderAdapter adapter;
	public MainGridHolder(FocusGridView grid) {
		super(grid);
		this.grid = grid;
		this.grid.setFocusHighlightDrawable(R.drawable.new_item_highlighted);
		adapter = new MainGridHolderAdapter(grid.getContext());
		this.grid.setAdapter(adapter);
	}

	@Override
	public void bind(IModel model, int position) {
	}

	/**
	 * Adapter over a list of models in which every position must hold a
	 * GetContentListData.Content.
	 */
	class MainGridHolderAdapter extends FocusGridView.FocusGridViewAdapter {

		private List<IModel> items = new ArrayList<IModel>();
		private Context context;
		
		MainGridHolderAdapter(Context context) {
			this.context = context;
		}
		@Override
		public View getItemView(int position, View convertView, ViewGroup parent) {
			GetContentListData.Content content = (GetContentListData.Content) items.get(position);
			// Only a missing view is built from the content; a recycled view is returned as it is.
			IPageItem item = convertView == null ? PageItemFactory.getInstance().createItem(content, context) : (IPageItem) convertView;
			return (View) item;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0.
			return 0;
		}
		
	}
 

}
