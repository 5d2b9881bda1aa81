/*
 * A focusable list row showing a channel group name, taken from the play info's source URL, which
 * is drawn bold while the row is selected.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.R;

public class MenuChannelGroupItem extends BaseItem {
	private TextView groupNameView;

	public MenuChannelGroupItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_menu_channel_group_item, this);
		setFocusable(true);
		setFocusableInTouchMode(true);
		setClickable(false);
		// Blocking descendants keeps focus on the row itself, so selection applies to the whole
		// item.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		groupNameView = (TextView) findViewById(R.id.channel_group_name);
	}

	@Override
	public void bind(IPlayInfo playInfo, int position) {
		super.bind(playInfo, position);
		// With null info the label keeps whatever text an earlier bind gave it.
		if (playInfo != null) {
			groupNameView.setText(playInfo.getSourceUrl());
		}
	}

	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);
		groupNameView.getPaint().setFakeBoldText(isSelected ? true : false);
	}

}
