/*
 * Inflates a fixed poster layout into this rounded container and keeps its background image,
 * foreground image, title and subtitle views, so callers fill them through the getters. As a
 * focus-position provider it gives itself as the focused view and a corner radius of 0. Its focus
 * resource stays -1 until setRoundFocus is called.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.IFocusPos;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.RoundedRelativeLayout;

public class MorePosterView extends RoundedRelativeLayout implements IFocusPos{
	private RecyclingNetworkImageView backgroundView = null;
	private RecyclingNetworkImageView foregroundView = null;
	private TextView titleView = null;
	private TextView subTitleView = null;
	private int roundFocusRes = -1;
	
	public MorePosterView(Context context) {
		super(context);
		initViews(context);
	}

	private void initViews(Context context) {
		// The layout is inflated with this view as root, so its children attach here and
		// findViewById can find them.
		LayoutInflater.from(context).inflate(R.layout.more_poster_view, this);
		backgroundView = (RecyclingNetworkImageView)findViewById(R.id.background);
		foregroundView = (RecyclingNetworkImageView)findViewById(R.id.foreground);
		titleView = (TextView)findViewById(R.id.title);
		subTitleView = (TextView)findViewById(R.id.subTitle);
		setFocusable(true);
	}
	
	@Override
	public int getRoundRadius() {		
		return 0;
	}
	
	public void setRoundFocus(int roundFocusRes) {
		this.roundFocusRes = roundFocusRes;
	}
	
	@Override
	public int getRoundFocusRes() {
		return this.roundFocusRes;
	}
	
	@Override
	public View getFocusPosView() {
		return this;
	}

	public RecyclingNetworkImageView getBackgroundView() {
		return backgroundView;
	}

	public RecyclingNetworkImageView getForegroundView() {
		return foregroundView;
	}

	public TextView getTitleView() {
		return titleView;
	}

	public TextView getSubTitleView() {
		return subTitleView;
	}	
}
