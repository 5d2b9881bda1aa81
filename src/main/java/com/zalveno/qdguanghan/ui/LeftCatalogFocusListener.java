package com.zalveno.qdguanghan.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

class LeftCatalogFocusListener implements View.OnFocusChangeListener {
	LeftCatalog catalog;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Uses the child for selectedIndex, offset by the first visible position; nothing is
		// recolored when that row is not on screen.
		View row = catalog.listView.getChildAt(catalog.selectedIndex
				- catalog.listView.getFirstVisiblePosition());
		if (row == null) {
			return;
		}
		TextView textView = (TextView) row.findViewById(R.id.left_catalog_item_tv);
		textView.setTextColor(hasFocus ? Color.WHITE : Color
				.rgb(0x05, 0xAA, 0xFF));
	}
}
