/*
 * Binds a metro row: an optional title above a MetroPageLayout that receives the whole
 * MetroListData and the row position. Both views are found by id in the inflated layout.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.qdguanghan.page.item.MetroPageLayout;

public class MainMetroHolder extends ViewHolderBase {
	MetroPageLayout metroLayout;
	private TextView titleView;
	
	public MainMetroHolder(View view) {
		super(view);
		this.metroLayout = (MetroPageLayout) view.findViewById(R.id.metroLayout);
		this.titleView = (TextView) view.findViewById(R.id.titleView);
		view.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
	}
 
	@Override
    public void bind(IModel model, int position) {
		MetroListData data = (MetroListData) model;
		String title = data.getMenuName();
		boolean needShowTitle = data.getContentList().isShowTitle();
		// The title shows only when the list asks for titles and the menu name differs from this
		// fixed literal; otherwise it is cleared and set to GONE so it takes no space.
		if ( !"推荐位入口".equals(title) && needShowTitle) {
			titleView.setVisibility(View.VISIBLE);
			titleView.setText(title);
		} else {
			titleView.setText("");
			titleView.setVisibility(View.GONE);
		}
        metroLayout.setListData(data);
		metroLayout.setItemPosition(position);
    }
}
