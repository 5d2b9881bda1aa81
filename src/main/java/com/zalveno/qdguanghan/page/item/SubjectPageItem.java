/*
 * Subject header item that shows a non-focusable poster image at position 0, does nothing when
 * played and reports its title as its content id.
 */
package com.zalveno.qdguanghan.page.item;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.zalveno.widget.PosterViewEx;

public class SubjectPageItem extends ContentPageItem {

	private PosterViewEx posterView;
	private String title;
	private String imageUrl;


	protected SubjectPageItem() {
		super(null);
	}

	@Override
	public View getView(int pos, View convertView) {
		if (0 == pos) {
			// The poster is built once and reused whatever convertView is. Its image is loaded
			// with Glide only when imageUrl is non-empty, and load errors are printed rather than
			// thrown.
			if (null == posterView) {
				posterView = new PosterViewEx(context);
				if (!TextUtils.isEmpty(imageUrl)) {
					try {
						Glide.with(context).load(imageUrl).into(posterView.getForegroundView());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				posterView.setFocusable(false);
				// Blocking descendant focus keeps D-pad focus from landing on any view inside the
				// poster.
				posterView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			}
			convertView = posterView;
		} else {
			convertView = super.getView(pos, convertView);
		}

		return convertView;
	}

	@Override
	public boolean play() {
		return false;
	}

	@Override
	public String getContentId() {
		return title;
	}
}
