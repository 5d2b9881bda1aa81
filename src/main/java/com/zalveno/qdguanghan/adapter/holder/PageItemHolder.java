/*
 * Binds a content model to the page item that HolderFactory stored as the holder view's tag. It
 * then styles the view the item returns according to the "style" string in the content's final
 * JSON. Poster views get a background, a default picture or a selector, and title and rounding
 * settings from the style. More-poster views only get rounding.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.text.TextUtils;
import android.view.View;

import com.zalveno.appbase.IModel;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.ContentPageItem;
import com.zalveno.qdguanghan.ui.MorePosterView;
import com.zalveno.qdguanghan.ui.PersonalContentPosterView;
import com.zalveno.widget.PosterViewEx;

import org.json.JSONObject;

public class PageItemHolder extends ViewHolderBase {
	public PageItemHolder(View view) {
		super(view);
	}

	/**
	 * Style words match as substrings. Any non-empty style other than "placeholder" first resets
	 * rounding to 0 and shows the title; "bald" then hides the title but keeps its space, and
	 * "rounded-corner" sets a 6dp corner and the round focus drawable. Example: "bald
	 * rounded-corner" gives an invisible title with rounded corners. "placeholder" leaves the
	 * poster untouched, and an empty style only makes an existing title visible.
	 */
	private void applyStyle(PosterViewEx posterView, String style) {
		boolean isPlaceHolder = false;
		if ( !TextUtils.isEmpty(style) && style.equals("placeholder") ) {
			isPlaceHolder = true;
		}
		
		// 处理style
		if ( !TextUtils.isEmpty(style) && !isPlaceHolder) {
			posterView.setRoundSize(0);
			posterView.getTitleView().setVisibility(View.VISIBLE);
			posterView.setRoundFocus(0);
			if ( style.contains("bald") ) {
				posterView.getTitleView().setVisibility(View.INVISIBLE);
			}
			
			if ( style.contains("rounded-corner") ) {
				int round = posterView.getContext().getResources().getDimensionPixelSize(R.dimen.d_6dp);
				posterView.setRoundSize(round);
				posterView.setRoundFocus(R.drawable.new_focus_highlight_round);
			}
		} else if ( !isPlaceHolder && posterView.getTitleView() != null ) {
			posterView.getTitleView().setVisibility(View.VISIBLE);
		} 		

	}
	
	@Override
	public void bind(IModel model, int position) {
		GetContentListData.Content content = (GetContentListData.Content) model;
		// The tag must be a ContentPageItem, set when the holder was created.
		ContentPageItem item = (ContentPageItem) this.itemView.getTag();
		item.setContent(content);
		View view = item.getView(0, null);
		
		JSONObject finalJSON = content.getFinalJSON();
		String style = "";
		// Without a final JSON the style stays empty; optString also yields an empty string when
		// the key is absent.
		if ( finalJSON != null ) {
			style = finalJSON.optString("style");
		}

		if ( view instanceof PosterViewEx ) {
			PosterViewEx poster = (PosterViewEx) view;
			poster.setLoadOnDeAttach(false);			
			if ( view instanceof PersonalContentPosterView ) {
				// Login and empty-favourites or empty-history entries get a plain background; all
				// other personal content gets the selector background.
				switch (content.getContentType()) {
				case LOGIN:
				case FAV_EMPTY:
				case HISTORY_EMPTY:
					poster.setBackgroundResource(R.color.item_default_bg);
					break;

				default:
					poster.setBackgroundResource(R.drawable.item_bg_selector);
					break;
				}
			} else {
				// Other posters are reset to the default picture and background before the style
				// is applied.
				poster.getForegroundView().setImageResource(R.drawable.item_default_pic);
				poster.setBackgroundResource(R.color.item_default_bg);
			}
			
			applyStyle(poster, style);
		} else if (view instanceof MorePosterView) {
			if ( style.contains("rounded-corner") ) {
				MorePosterView morePoster = (MorePosterView) view;
				int round = view.getContext().getResources().getDimensionPixelSize(R.dimen.d_6dp);
				morePoster.setRoundSize(round);
				morePoster.setRoundFocus(R.drawable.new_focus_highlight_round);
			}
		}
	}

}
