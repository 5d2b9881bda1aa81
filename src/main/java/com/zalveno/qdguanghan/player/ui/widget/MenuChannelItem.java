/*
 * A clickable, focusable channel row whose title is the list position followed by the subtitle.
 * The small title shows a "playing" string when the first rate name is empty, and the title is
 * drawn bold while the row is selected.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.R;

import java.text.NumberFormat;

public class MenuChannelItem extends BaseItem {
	private ForcedTextView titleView;
	private ForcedTextView subtitleView;


	public MenuChannelItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_menu_channel_item, this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(true);
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		titleView = (ForcedTextView) findViewById(R.id.menu_commen_titie);
		subtitleView = (ForcedTextView) findViewById(R.id.small_title);
	}

	@Override
	public void bind(IPlayInfo playInfo, int position) {
		super.bind(playInfo, position);
		if (playInfo == null) {
			return;
		}
		// When a rate name exists the small title is left untouched, so it can keep text from an
		// earlier bind.
		if(TextUtils.isEmpty(playInfo.getRateName(0))){
			subtitleView.setText(R.string.live_channel_playing);
		}
		String subtitle = playInfo.getSubtitle();
		NumberFormat defaultFormat = NumberFormat.getInstance();
		defaultFormat.setMinimumIntegerDigits(3);
		if (!TextUtils.isEmpty(subtitle)) {
			// The position is used as given, so position 5 with subtitle "News" shows "5 News". An
			// empty subtitle leaves the previous title in place.
			titleView.setText(position+" "+subtitle);
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);

		titleView.getPaint().setFakeBoldText(isSelected ? true : false);
	}

}
