/*
 * Uses the same three-position layout as the play recommendation item, split into two helpers.
 * createPosterView builds a clickable poster for position 0, and getListItemView restyles the
 * parent's view for position 1. Unlike the other variants, it hides the mask and resizes the list
 * image from two dimension resources, read through the context kept in context3.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ShopContentPosterView;

public class SearchPosterItem extends VideoPageItem {

	private Context context3;

	public SearchPosterItem(GetContentListData.Content content, Context ctx) {
		super(content, ctx);
		context3 = ctx;
	}

	/**
	 * Changes the view in place and returns nothing. Lookups are by id, so a layout without
	 * lowerLayout skips the price bar but still gets the image sizing below.
	 */
	private void getListItemView(View view) {

		View lf = view.findViewById(R.id.lowerLayout);
		if (lf != null) {
			lf.setVisibility(View.VISIBLE);
			TextView lfTextView = (TextView) view.findViewById(R.id.lowerLeftTextView);
			// Price plus extra fee to two decimals; for example, 9.9 and 0.1 give "10.00".
			lfTextView.setText(String.format("%.2f", content.getPrice() + content.getExtraFee()));
			if (content.getContentType() == GetContentListData.Content.ContentType.SHOP
					&& !TextUtils.isEmpty(content.getShopInfo())) {
				lf.setBackgroundResource(R.color.search_item_background_color);
			} else {
				lf.setBackgroundResource(R.color.shop_item_bg);
			}
			ImageView mask = (ImageView) view.findViewById(R.id.mask);
			if (mask != null) {
				mask.setBackgroundColor(context.getResources().getColor(
						R.color.item_default_bg));
                // The mask gets the default background colour and is then removed from the layout
                // with GONE.
                mask.setVisibility(View.GONE);
			}
		}
		if (view instanceof ContentListItemView) {
			ContentListItemView clv = (ContentListItemView) view;
			int w = context3.getResources().getDimensionPixelSize(R.dimen.d_303dp);
			int h = context3.getResources().getDimensionPixelSize(R.dimen.d_230dp);

			// Height is passed before width, matching the order of the call's arguments.
			clv.setImageSize(h, w);
			((ContentListItemView) view).setOnChildViewSelectedListener(new com.zalveno.tvui.OnChildViewSelectedListener() {

				@Override
				public void onChildViewSelected(View arg0, boolean arg1) {

				}

			});
		}

	}

	/**
	 * Each call builds a new poster and nothing is cached, unlike the shared poster in
	 * ShopPageItem.
	 */
	private View createPosterView() {
		ShopContentPosterView posterView = new ShopContentPosterView(context){};
		posterView.setContent(content);
		posterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				play();
			}
		});
		return posterView;
	}

	@Override
	public View getView(int pos, View convertView) {
		if (0 == pos) {
			if (null == convertView) {
				convertView = createPosterView();
			} else {
				convertView = super.getView(pos, convertView);
			}
		} else if (1 == pos) {
			convertView = super.getView(pos, convertView);
			getListItemView(convertView);
		} else {
			convertView = super.getView(pos, convertView);
		}

		return convertView;
	}
}
