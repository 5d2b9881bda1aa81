/*
 * Shows a list title as plain text on a transparent background, taking the text from the list
 * title of a MetroListData model.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.graphics.Color;
import android.widget.TextView;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.data.MetroListData;

public class TitleHolder extends ViewHolderBase {
	private TextView titleView;
	public TitleHolder(TextView titleView) {
		super(titleView);
		this.titleView = titleView;
	}

	@Override
	public void bind(IModel model, int position) {
		MetroListData menuData = (MetroListData) model;
		titleView.setBackgroundColor(Color.TRANSPARENT);
		titleView.setText(menuData.getListTitle());
	}
}
