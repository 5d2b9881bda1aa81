/*
 * Makes a horizontal CarouselView into a list row whose items come from a MainGalleryAdapter
 * created once per holder. The constructor sizes the row from screen-adapted values and adds a
 * spacing decoration. bind pushes the row's content list into the adapter and gives the carousel
 * its row position.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zalveno.appbase.IModel;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.adapter.MainGalleryAdapter;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.MetroListData;
import com.zalveno.utils.LayoutUtils;
import com.zalveno.widget.CarouselView;

public class MainGalleryHolder extends ViewHolderBase {
	MainGalleryAdapter adapter;
	CarouselView carousel;
	/**
	 * Gap to the right of each item; the starting 20 is replaced in the constructor by the
	 * screen-adapted value.
	 */
	int itemSpacing = 20;
	public MainGalleryHolder(CarouselView carousel) {
		super(carousel);
		this.carousel = carousel;
		
		// The adapted width for 20 serves as both the left padding and the row's bottom margin,
		// and the row height is the adapted value for 180.
		int width = LayoutUtils.getAdapterWidth(carousel.getContext(), 20);
		int height = LayoutUtils.getAdapterHeight(carousel.getContext(), 180);
		RecyclerView.LayoutParams param = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, height);
		param.bottomMargin = width;
		carousel.setLayoutParams(param);
		carousel.setPadding(width, 0, 0, 0);
		
		itemSpacing = LayoutUtils.getAdapterWidth(carousel.getContext(), 20);
		carousel.addItemDecoration(new RecyclerView.ItemDecoration() {
			
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
					RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				outRect.right = itemSpacing;
				// The bottom gap is a quarter of the spacing on CHANNEL_SHARP (a spacing of 20
				// gives 5) and the full spacing otherwise; the channel is read each time offsets
				// are computed.
				outRect.bottom = Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SHARP ? itemSpacing / 4 : itemSpacing;
			}
		});
		
		adapter = new MainGalleryAdapter(this.carousel.getContext());
		this.carousel.setAdapter(adapter);
	}
	
	@Override
	public void bind(IModel model, int position) {
		// The model must be a MetroListData; any other type throws ClassCastException.
		MetroListData data = (MetroListData) model;
		adapter.setData(data.getContentList());
		carousel.setItemPosition(position);
	}
}
