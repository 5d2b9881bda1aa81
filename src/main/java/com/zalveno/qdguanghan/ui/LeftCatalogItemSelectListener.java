/*
 * Relays ListView selection to LeftCatalog. It restores the previous label's size, enlarges the
 * new row's label, records it as selectedView and selectedIndex, then notifies the catalog's own
 * listener. When nothing is selected, it shrinks and clears selectedView but leaves selectedIndex
 * unchanged.
 */
package com.zalveno.qdguanghan.ui;

import android.view.View;
import android.widget.AdapterView;

import com.zalveno.qdguanghan.R;

class LeftCatalogItemSelectListener implements
		AdapterView.OnItemSelectedListener {
	LeftCatalog catalog;

	@Override
	public void onItemSelected(AdapterView<?> parent, View v, int position,
			long id) {
		// Must run before selectedView is overwritten, because deselectView acts on the stored
		// view.
		catalog.deselectView(catalog.selectedView);// 还原上次选中view的大小
		View labelView = v.findViewById(R.id.left_catalog_item_tv);
		catalog.enlargeView(labelView);// 放大当前选中view
		catalog.selectedView = labelView;// 设置当前选中view
		catalog.selectedIndex = position;
		if (catalog.itemSelectedListener != null) {
			catalog.itemSelectedListener
					.onItemSelected(parent, v, position, id);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		catalog.deselectView(catalog.selectedView);// 还原上次选中view的大小
		catalog.selectedView = null;// 清除当前选中view
		if (catalog.itemSelectedListener != null) {
			catalog.itemSelectedListener.onNothingSelected(parent);
		}
	}
}
