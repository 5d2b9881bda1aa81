/*
 * A bottom-anchored play-mask child with no content of its own that asks the play mask to show it
 * each time playback is preparing. Its show, hide and key callbacks do nothing and pass keys on.
 */
package com.zalveno.qdguanghan.player.ui;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class GhsBanner extends PlayMaskChildBase {
    protected GhsBanner() {

        super(null);
    }

    @Override
    public void onPreparing(MediaPlayer mediaPlayer, boolean isPlaying) {

        super.onPreparing(mediaPlayer, isPlaying);

        // Asks for the show on every prepare, whether or not the player is already playing.
        getPlayMask().show(getId());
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

    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        return false;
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
}
