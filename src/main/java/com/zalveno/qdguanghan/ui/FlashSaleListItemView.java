/*
 * A wider variant of the sale tile that uses its own layout, prefers the wide image URL over the
 * image and cover URLs, and widens the tile to 470dp after the base class has set its size.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.text.TextUtils;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;

public class FlashSaleListItemView extends FlashSaleItemView {

	public FlashSaleListItemView(Context context) {
		super(context);
	}

	@Override
	protected String pickTitle(GetContentListData.Content content) {
		String title = content.getWideImageUrl();
		if (TextUtils.isEmpty(title)) {
			title = content.getImageUrl();
			if (TextUtils.isEmpty(title)) {
				title = content.getCoverUrl();
			}
		}
		return title;
	}

	@Override
	protected void inflateLayout() {
		inflate(getContext(), R.layout.viewstub_flashsale_item_w, FlashSaleListItemView.this);
	}

	@Override
	protected void initViews() {
		super.initViews();
		int width = getResources().getDimensionPixelSize(R.dimen.d_470dp);
		// Layout params already exist here because super.initViews set them.
		getLayoutParams().width = width;
	}
}
