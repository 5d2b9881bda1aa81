/*
 * A full-screen play-mask child that shows a blinking up or down arrow in the centre of the
 * player. Showing starts the blink and a 90-second hide timer, and hiding cancels both. When
 * playback starts, the arrow is shown five seconds later, unless onPreparing last reported that
 * the player was already playing. That suppression is used up by a single start.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class ArrowIndicationView extends PlayMaskChildBase {
    private Animation blinkAnimation;
    private ImageView arrowImage;
    /**
     * Set from isPlaying in onPreparing, then read and cleared in onStart.
     */
    private boolean suppressAutoHide = false;


    public ArrowIndicationView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setLayoutParams(new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        LayoutInflater.from(getContext()).inflate(R.layout.view_arrows_indicator, this);
        // The same ImageView receives both the up and down drawables through showUpArrow and
        // showDownArrow.
        arrowImage = (ImageView) findViewById(R.id.upArrow);
        blinkAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.blink);
    }


    @Override
    public void onPreparing(MediaPlayer mediaPlayer, boolean isPlaying) {
        super.onPreparing(mediaPlayer, isPlaying);
        suppressAutoHide = isPlaying;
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
    public void onShow() {
        arrowImage.startAnimation(blinkAnimation);
        // Hides the arrow after 90000 ms, 90 seconds, unless onHide cancels the timer first.
        setHideMeTimer(90000);
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        return false;
    }

    @Override
    public void onHide() {
        cancelTimer();
        if (blinkAnimation != null) {
            blinkAnimation.cancel();
        }
    }

    @Override
    public void onStart(MediaPlayer mp) {
        super.onStart(mp);
        if (!suppressAutoHide) {
            // After 5000 ms the play mask is asked to show this view by its id.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayMask().show(getId());
                }
            }, 5000);
        }
        // Cleared after every start, so only the first start after a playing prepare is skipped.
        suppressAutoHide = false;
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.CENTER;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.CENTER;
    }

    /**
     * Returns this, so a caller can pick the arrow and keep working with the view in one
     * expression.
     */
    public ArrowIndicationView showUpArrow() {
        arrowImage.setImageResource(R.drawable.newui_up_arrow);
        return this;
    }

    public ArrowIndicationView showDownArrow() {
        arrowImage.setImageResource(R.drawable.newui_down_arrow);
        return this;
    }

}
