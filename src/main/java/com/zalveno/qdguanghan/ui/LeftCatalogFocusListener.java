package com.zalveno.qdguanghan.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;

class LeftCatalogFocusListener implements View.OnFocusChangeListener {
	LeftCatalog catalog;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Uses the child at selectedIndex, which counts only visible rows; a scrolled list or
		// missing child makes this null.
		TextView textView = (TextView) catalog.listView.getChildAt(
				catalog.selectedIndex).findViewById(R.id.left_catalog_item_tv);
		textView.setTextColor(hasFocus ? Color.WHITE : Color
				.rgb(0x05, 0xAA, 0xFF));
	}
}
