/*
 * A centred play-mask child that shows sale-detail pictures in a SlideView. The slides advance on
 * their own every three seconds while shown, and the auto-play stops when the view is hidden. Back
 * presses are consumed and key events are passed on.
 */
package com.zalveno.qdguanghan.player.ui;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.ui.SlideView;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.List;

public class ImageSlides extends PlayMaskChildBase {
    private SlideView slideView;

    protected ImageSlides() {
        super(null);
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back key while this child handles it.
        return true;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        return false;
    }

    @Override
    public void onShow() {
        // Advances the slides every 3000 ms while the child is shown.
        slideView.startAutoPlay(3000);
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        return false;
    }

    @Override
    public void onHide() {
        slideView.stopAutoPlay();
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.CENTER;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.CENTER;
    }

    public void setImages(final List<GetSaleDetailData.Content.Pic> images) {
        // A null list keeps the current adapter.
        if (images == null) return;
        slideView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                // Count and URLs are read from the list passed to setImages.
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                // Gives the position itself, not the picture.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                RecyclingNetworkImageView view = null;
                // A recycled view is reused, and every view gets the URL for its position, so no
                // stale image URL is kept.
                if (convertView != null) {
                    view = (RecyclingNetworkImageView) convertView;
                } else {
                    view = new RecyclingNetworkImageView(getContext());
                }
                view.setImageUrl(images.get(position).getUrl());
                return view;
            }
        });
    }
}
