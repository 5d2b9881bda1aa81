/*
 * Opens the content detail screen for an item once the base play has not handled the click.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.qdguanghan.activity.ContentActivity;

public class DetailPageItem extends ContentPageItem {

	public DetailPageItem(Context context) {
		super(context);
	}

	public DetailPageItem(Content content, Context context) {
		super(content, context);

	}

	@Override
	public boolean play() {
		if (super.play()) {
			return true;
		}
		// Any failure while starting the activity, including missing content, is printed and
		// reported as false.
		try {
			Intent intent  = new Intent(context, ContentActivity.class);
			intent.putExtra("contentid", content.getId());
			intent.putExtra("startByRecommend", isByRecommend());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

}
