/*
 * A bottom-anchored banner inside the play mask that shows the current item's play URL while
 * playback is preparing. When preparing starts with the player not yet playing and the play info
 * has a non-empty play URL, it sets that URL as the banner text and asks the mask to show this
 * view by its id. It lets back and key events pass on. setMaskType switches the text size and
 * banner height between window mode and every other mask type.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class VideoBanner extends PlayMaskChildBase {
    private TextView contentView;
    private View bannerView;

    public VideoBanner(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_video_banner, this);
        // Fills the parent, so the banner layout's own height and position decide where it
        // appears.
        setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        // Not focusable, so key focus stays elsewhere while the banner is shown.
        setFocusable(false);
        contentView = (TextView) findViewById(R.id.textView);
        bannerView = findViewById(R.id.bannerLayout);
    }

    @Override
    public boolean onBackPressed() {
        // Returning false from this and both key hooks leaves these events to other handlers.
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
    public void onShow() {

    }


    @Override
    public void onPreparing(MediaPlayer mp, boolean isPlaying) {
        super.onPreparing(mp, isPlaying);
        IPlayInfo playInfo = getPlayController().getPlayInfo();
        // A null play info, or a preparing call while already playing, shows nothing.
        if (!isPlaying && playInfo != null) {
            if(TextUtils.isEmpty(playInfo.getPlayUrl())){
                return;
            }

            setContent(playInfo.getPlayUrl());
            getPlayMask().show(getId());
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    public void setContent(String content) {
        contentView.setText(content);
    }

    @Override
    public void setMaskType(IPlayMask.MaskType mt) {
        super.setMaskType(mt);
        // Window mode gets the smaller text and the 70dp banner; every other type, null included,
        // gets the 100dp banner and the larger text.
        if (mt == IPlayMask.MaskType.MASK_TYPE_WINDOW) {
            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.i_22));
            // The cast requires the banner's parent to be a FrameLayout, since layout params match
            // the parent's type.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.d_70dp);
            bannerView.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) bannerView.getLayoutParams();
            layoutParams.height = getResources().getDimensionPixelSize(R.dimen.d_100dp);
            bannerView.setLayoutParams(layoutParams);

            contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, getResources().getInteger(R.integer.i_35));
        }
    }


}
