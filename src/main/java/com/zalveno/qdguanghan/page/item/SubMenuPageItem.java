/*
 * Menu entry item that draws a MenuContentPosterView at position 0 and, on click, turns the
 * content's menu into a screen to open. play first lets the parent handle the click. It then picks
 * a direct player intent, hands off to another page item built from the menu's item type, or opens
 * one of several menu activities carrying the menu id, parent id and title. shouldRecordHistory
 * follows part of that routing.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.CategoryActivityV2;
import com.zalveno.qdguanghan.activity.HDGalleryActivity;
import com.zalveno.qdguanghan.activity.LimitedShoppingActivity;
import com.zalveno.qdguanghan.activity.SubjectActivity;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.qdguanghan.ui.MenuContentPosterView;

public class SubMenuPageItem extends ContentPageItem {

	/**
	 * Fallback poster, reused whenever position 0 is requested with a view that is not already a
	 * MenuContentPosterView.
	 */
	private MenuContentPosterView menuView;

	public SubMenuPageItem(GetContentListData.Content content, Context ctx) {
		super(content, ctx);
		this.content = content;
	}

	/**
	 * A recycled MenuContentPosterView is rebound. Any other view, including null, is replaced by
	 * the cached menuView. With null content the view is returned unbound and without a click
	 * listener.
	 */
	private View getListItemView(View view) {
		MenuContentPosterView clv = null;
		if (view instanceof MenuContentPosterView) {
			clv = (MenuContentPosterView) view;
		} else {
			if (null == menuView) {
				menuView = new MenuContentPosterView(context){};
			}
			clv = menuView;
		}
		if (null != content) {
			clv.hideUpdateTag();
			clv.setContent(content);

			clv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						play();
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(context, R.string.record_data_error,
								Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		return clv;
	}

	@Override
	public View getView(int pos, View convertView) {
		if (0 == pos) {
			convertView = getListItemView(convertView);
		} else {
			convertView = super.getView(pos, convertView);
		}

		return convertView;
	}

	@Override
	public boolean play() {
		boolean ret = super.play();
		if (ret)
			return true;
		// A content without a menu has nothing to open, so the click reports false.
		GetMenuData.Menu menu = content.getMenu();
		if (null == menu)
			return false;
		// The item's title is copied onto the menu before any routing, so every branch sees it.
		menu.setContentTitle(content.getTitle());
		Intent intent = null;
		// Playable menus go straight to the player and return here, so the NEW_TASK flag set at
		// the end is not applied to them.
		if (menu.isPlayable()) {
			intent = PlayInfoFactory.getInstance().createIntent(context,
					content.getId(), content.getTitle(), content.getContentType(), 0, 0, 0,
					"", "", "");
			context.startActivity(intent);
			return true;
		} else {
			PageItemFactory factory = PageItemFactory.getInstance();
			// A recognised item type hands the whole click to that item's play. UnknownPageItem is
			// excluded, so unrecognised types fall through to the act-type checks below.
			IPageItem item = factory.createItemByType(menu.getItemType(),
					context);
			if (null != item && !(item instanceof UnknownPageItem)) {
				return item.play();
			} else if (menu.getActType() == GetMenuData.Menu.ActType.FLASHSALE) {
				intent = new Intent(context, LimitedShoppingActivity.class);
			} else if (menu.getActType() == GetMenuData.Menu.ActType.SUBJECT) {
				intent = new Intent(context, SubjectActivity.class);
			} else {
				// For menus that are neither flash sale nor subject, gallery menus open the
				// gallery and all others open the category screen with the recommendation-origin
				// flag.
				if (menu.isGallery()) {
					intent = new Intent(context, HDGalleryActivity.class);
				}
				else {
					intent = new Intent(context, CategoryActivityV2.class);
					intent.putExtra("startByRecommend", isByRecommend());
				}
			} 
			intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID",
					menu.getId());
			intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID",
					menu.getParentId());
			intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE",
					menu.getTitle());
			// Only the flash-sale and subject screens get the menu background extra.
			if (menu.getActType() == GetMenuData.Menu.ActType.FLASHSALE 
					|| menu.getActType() == GetMenuData.Menu.ActType.SUBJECT) {
				intent.putExtra(
						"com.zalveno.qdguanghan.activity.MENU.BACKGROUND",
						menu.getBackground());
			}
		}
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
		return true;
	}

	@Override
	protected boolean shouldRecordHistory() {
		if (null == content || null == content.getMenu())
			return true;

		GetMenuData.Menu menu = content.getMenu();
		if (menu.getActType() == GetMenuData.Menu.ActType.FLASHSALE 
				|| menu.getActType() == GetMenuData.Menu.ActType.SUBJECT
				|| menu.isGallery()) {
			return true;
		} else {
			return false;
		}
	}
}
