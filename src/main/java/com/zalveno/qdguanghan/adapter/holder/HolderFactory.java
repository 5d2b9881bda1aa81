/*
 * Maps an integer view type to a ViewHolderBase and its view for two kinds of list:
 * createMainHolder and createItemHolder. Types 1000, 1001 and 1004 give the same carousel,
 * bottom-bar and subject holders in both. For an unknown type, createMainHolder returns null,
 * while createItemHolder hands the type to PageItemFactory and wraps the page item view it
 * returns. One shared instance is reached through getInstance.
 */
package com.zalveno.qdguanghan.adapter.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.ui.BottomLayout;
import com.zalveno.tvui.widget.FocusGridView;
import com.zalveno.widget.CarouselView;

public class HolderFactory {
	private static HolderFactory instance;
	/**
	 * Creates the instance on the first call and returns that same one on later calls.
	 */
	public static HolderFactory getInstance() {
		if ( instance == null ) {
			instance = new HolderFactory();
		}
		
		return instance;
	}
	
	public ViewHolderBase createMainHolder(ViewGroup parent, int viewType) {
		switch ( viewType ) {
		case 1000:
		{
			CarouselView view = new CarouselView(parent.getContext());
			view.setOrientation(LinearLayoutManager.HORIZONTAL);
			return new MainGalleryHolder(view);
		}
		case 1001:
		{
			BottomLayout view = new BottomLayout(parent.getContext());
			return new MainBottomHolder(view);
		}
		case 1002:
		{
			// Inflated with a null parent, so the layout root's own layout params are not applied;
			// the holder's constructor sets RecyclerView params instead.
			MainMetroHolder holder = new MainMetroHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_metro_layout, null));
			return holder;			
		}
		case 1003:
		{
			FocusGridView view = new FocusGridView(parent.getContext());
			return new MainGridHolder(view);
		}			
		case 1004:
		{
			SubjectMetroHolder holder = new SubjectMetroHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_subject_layout, null));
			return holder;		
		}
		
		}
		
		// Any type outside 1000 to 1004 gets no holder.
		return null;
	}
	
	public ViewHolderBase createItemHolder(ViewGroup parent, int viewType) {
		switch ( viewType ) {
			case 1000:
			{
				CarouselView view = new CarouselView(parent.getContext());
				view.setOrientation(LinearLayoutManager.HORIZONTAL);
				return new MainGalleryHolder(view);
			}
			case 1001:
			{
				BottomLayout view = new BottomLayout(parent.getContext());
				return new MainBottomHolder(view);
			}		
			// Types 1002, 1003 and 1006 share an empty FrameLayout wrapped in a PageItemHolder.
			case 1002:
			case 1003:
			case 1006:
			{
				FrameLayout view = new FrameLayout(parent.getContext());
				return new PageItemHolder(view);
			}
			case 1004:
			{
				SubjectMetroHolder holder = new SubjectMetroHolder(
						LayoutInflater.from(parent.getContext()).inflate(R.layout.holder_subject_layout, null));
				return holder;		
			}
			case 1005:
			{
				TextView v = (TextView) LayoutInflater.from(parent.getContext())
						.inflate(R.layout.holder_item_title, null);
				return new TitleHolder(v);
			}
			default:
			{
				// The type is passed on as its decimal string. The item's view is built once here,
				// and the page item is stored as its tag, which PageItemHolder.bind reads back to
				// set the content.
				IPageItem view = PageItemFactory.getInstance().createItemByType("" + viewType, parent.getContext());
				View v = view.getView(0, null);
				PageItemHolder holder = new PageItemHolder(v);
				
				v.setTag(view);
				return holder;
			}
		}
	}
}
