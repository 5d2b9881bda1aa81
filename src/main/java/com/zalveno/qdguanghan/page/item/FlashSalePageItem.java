/*
 * Page item for a flash-sale product that builds on the shop item's views and swaps in a
 * flash-sale cell for list layouts.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.view.View;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.qdguanghan.ui.FlashSaleItemView;

public class FlashSalePageItem extends ShopPageItem {

	public FlashSalePageItem(Content content, Context context) {
		super(content, context);
	}

	@Override
	public View getView(int index, View convertView) {
		// The poster layout at index 0 always comes from the shop item.
		if (index == 0) {
			return super.getView(index, convertView);
		}
		FlashSaleItemView view = null;
		if (convertView != null && convertView instanceof FlashSaleItemView) {
			view = (FlashSaleItemView) convertView;
		} else {
			// At index 1 a flash-sale cell is used only when one is handed in for reuse; otherwise
			// the shop item's list cell is returned.
			if (index == 1)
				return super.getView(index, convertView);
			view = new FlashSaleItemView(context);
		}
		// Every flash-sale cell gets the current content and a click listener that calls play.
		view.setContent(content);
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				play();
			}
		});
		return (View) view;
	}

}
