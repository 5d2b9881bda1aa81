/*
 * A mask child of the player, centered both in gravity and in its show animation, that displays a
 * still image loaded by Glide from a URL. It handles no back or key events, returning false from
 * each, and does nothing on show or hide.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.view.Gravity;
import android.view.KeyEvent;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.RecyclingNetworkImageView;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class ImageStill extends PlayMaskChildBase {
    private String imageUrl;
    private RecyclingNetworkImageView imageView;

    @SuppressWarnings("unused")
    protected ImageStill() {

        super(null);
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.CENTER;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.CENTER;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        return false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onShow() {
    }

    // 设置截图
    public void setStillImageUrl(String imageUrl) {
        // The URL is kept even if the load below throws.
        this.imageUrl = imageUrl;

        try {
            int width = imageView.getWidth();
            int height = imageView.getHeight();

            // Before layout the view reports width 0, so the image loads with fitCenter only. Once
            // the view is laid out, the request is also overridden to its current width and
            // height, which sets the size Glide decodes to.
            if (width <= 0) {
                Glide.with(getContext())
                        .load(this.imageUrl)
                        .apply(new RequestOptions().fitCenter())
                        .into(imageView);
            } else {
                Glide.with(getContext())
                        .load(this.imageUrl)
                        .apply(new RequestOptions().fitCenter().override(width, height))
                        .into(imageView);
            }

        } catch (Exception e) {
            // Any exception from reading the size or starting the load is printed, and the call
            // returns without an image.
            e.printStackTrace();
        }
    }
}
