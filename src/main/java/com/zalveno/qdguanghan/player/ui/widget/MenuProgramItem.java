/*
 * A focusable program row with a title and a time field, drawn on a hardware layer. Its selected
 * state is mirrored onto the title's forced-focus flag.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.R;

public class MenuProgramItem extends BaseItem {
	private ForcedTextView titleView;
	private TextView timeView;

	public MenuProgramItem(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.layout_menu_program_item, this);
		setFocusable(true);
		//加速 硬件加速2
		setLayerType(View.LAYER_TYPE_HARDWARE, null);
		titleView = (ForcedTextView) findViewById(R.id.menu_program_titie);
		timeView = (TextView) findViewById(R.id.time);
	}

	@Override
	public void bind(IPlayInfo playInfo, int position) {
		super.bind(playInfo, position);

		String str = "";
		if (!TextUtils.isEmpty(str)) {
			titleView.setText(str);
		}
		if (!TextUtils.isEmpty(str)) {
			timeView.setText(str);
		}

	}

	@Override
	public void setSelected(boolean isSelected) {
		super.setSelected(isSelected);

		// The title's forced-focus state follows the row's selection, whichever view actually
		// holds focus.
		titleView.setForcedFocus(isSelected ? true : false);
	}
}
