/*
 * A vertical category list built on a ListView of strings, with the selected row's label scaled
 * up. LeftCatalogAdapter binds each string to a row through ViewHolder.
 * LeftCatalogItemSelectListener drives deselectView and enlargeView, records selectedView and
 * selectedIndex, and forwards events to itemSelectedListener. These fields are package-private so
 * the listener classes in this package can share them.
 */
package com.zalveno.qdguanghan.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

import java.util.List;

import net.wellenia.tools.OtherTools;

/**
 * 分类
 */
public class LeftCatalog extends LinearLayout {

	/**
	 * getCount reports 0 for a null list, while getItem and getView index items directly. catalog
	 * must be set before getView runs, because rows are inflated with its context.
	 */
	class LeftCatalogAdapter extends BaseAdapter {
		private List<String> items;

		public void setItems(List<String> items) {
			this.items = items;
			notifyDataSetChanged();
		}

		LeftCatalog catalog;

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(catalog.getContext()).inflate(
						R.layout.layout_left_catalog_item, null);
				// ViewHolder is an inner class of LeftCatalog, so it is created through a catalog
				// instance.
				holder = catalog.new ViewHolder();
				holder.label = (TextView) convertView
						.findViewById(R.id.left_catalog_item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.label.setText(items.get(position));
			return convertView;
		}
	}

	class ViewHolder {
		public TextView label;
	}

	/**
	 * Written by the item-select listener; selectedView is the selected row's text view, not the
	 * row itself.
	 */
	int selectedIndex;
	View selectedView;
	ListView listView;
	AdapterView.OnItemSelectedListener itemSelectedListener;
	private LeftCatalogAdapter adapter;

	private Animation showAnim;

	private Animation hideAnim;

	/**
	 * Always shrinks selectedView, whatever view is passed in.
	 */
	final void deselectView(View v) {
		shrinkView(selectedView);// 取消选中时还原大小
	}

	private void shrinkView(View v) {
		if (v == null) {
			return;
		}
		// Each animation is built once with these arguments and reused for every row; fill-after
		// keeps its final scale on the view.
		if (showAnim == null) {
			showAnim = OtherTools.createScaleAnimation(1.1f, 1f, 1.1f, 1f, 200);
			showAnim.setFillAfter(true);
		}
		v.startAnimation(showAnim);
	}

	final void enlargeView(View v) {
		if (v == null) {
			return;
		}
		if (hideAnim == null) {
			hideAnim = OtherTools.createScaleAnimation(1f, 1.1f, 1f, 1.1f, 200);
			hideAnim.setFillAfter(true);
		}
		v.startAnimation(hideAnim);
	}

	public void setOnItemSelectedListener(
			AdapterView.OnItemSelectedListener itemSelectedListener) {
		this.itemSelectedListener = itemSelectedListener;
	}

	public void setSelectedIndex(int index) {
		listView.setSelection(index);
	}

	public void setdata(List<String> items) {
		adapter.setItems(items);
	}

	protected LeftCatalog() {
		super(null);
	}
}
