/*
 * Shop item that shows a poster at position 0, a priced list view at position 1 and the parent's
 * view elsewhere. When the parent's play does not handle a click, it opens the shop detail screen.
 * The poster is created once and kept in posterView, so refreshPosterView can push updated content
 * into that same instance later.
 */
package com.zalveno.qdguanghan.page.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.ui.ContentListItemView;
import com.zalveno.qdguanghan.ui.ShopContentPosterView;

import java.io.Serializable;

public class ShopPageItem extends ContentPageItem {

	/**
	 * Created lazily by getPosterView and reused for every later request at position 0 that has no
	 * view to recycle.
	 */
	private ShopContentPosterView posterView = null;
	/**
	 * Plain serializable holder of an id and two URLs; being Serializable lets it travel in an
	 * Intent extra or a Bundle.
	 */
	public static class ShopContent implements Serializable {
		public String id;
		public String imageUrl;
		public String playUrl;
	}
	public ShopPageItem(GetContentListData.Content content, Context ctx) {
		super(content, ctx);
	}

	private void getListItemView(View view) {
		View lf = view.findViewById(R.id.lowerLayout);
		if (lf != null) {
			lf.setVisibility(View.VISIBLE);
			TextView lfTextView = (TextView) view.findViewById(R.id.lowerLeftTextView);
			lfTextView.setText(String.format("%.2f", content.getPrice() + content.getExtraFee()));
			if (content.getContentType() == GetContentListData.Content.ContentType.SHOP
					&& !TextUtils.isEmpty(content.getShopInfo())) {
				lf.setBackgroundColor(0xffffffff);
			} else {
				lf.setBackgroundResource(R.color.shop_item_bg);
			}
			// Here the mask only gets the default background colour and stays visible.
			ImageView mask = (ImageView) view.findViewById(R.id.mask);
			if (mask != null) {
				mask.setBackgroundColor(context.getResources().getColor(
						R.color.item_default_bg));
			}
		}
		if (view instanceof ContentListItemView) {
			ContentListItemView contentListItemView = (ContentListItemView) view;
			contentListItemView
					.setOnChildViewSelectedListener(new com.zalveno.tvui.OnChildViewSelectedListener() {

						@Override
						public void onChildViewSelected(View arg0, boolean arg1) {

						}

					});

		}
	}

	/**
	 * Because the view is cached, content and listener are bound once; later content changes reach
	 * it only through refreshPosterView.
	 */
	private View getPosterView() {
		if (null == posterView) {
			posterView = new ShopContentPosterView(context){};
			posterView.setContent(content);
			posterView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					play();
				}
			});
		}
		return posterView;
	}

	@Override
	public View getView(int pos, View convertView) {
		if (0 == pos) {
			if (null == convertView) {
				convertView = getPosterView();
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

	@Override
	public boolean play() {
		// The parent's handling comes first, and the detail screen is only a fallback.
		boolean ret = super.play();
		if (ret)
			return true;
		// The detail screen is started only from an Activity context, because it is launched
		// without FLAG_ACTIVITY_NEW_TASK; any other context returns false and opens nothing.
		if (context instanceof Activity) {
			Intent intent = new Intent();
			intent.setClass(context, ShopDetailActivityV2.class);
			intent.putExtra("contentid", content.getId());
			context.startActivity(intent);
			return true;
		}
		return false;
	}

	@Override
	protected void refreshPosterView() {
		// posterView stays null until position 0 has been drawn once, so a refresh before then
		// does nothing.
		if (null != posterView) {
			posterView.setContent(content);
		}
	}
}
