/*
 * Bottom prompt bar of the player mask whose text depends on whether the current play info is
 * live. The bar appears while a source is preparing and not yet playing, and once playback starts
 * it gets a hide timer. Both the show and the timer also pass the prompt header id from PlayMask.
 */
package com.zalveno.qdguanghan.player.ui;

import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PromptFooter extends PlayMaskChildBase {

    private TextView textView;

    /**
     * Text shown for live play info; defaultText covers every other case, including no controller
     * or no play info.
     */
    private String activeText;
    private String defaultText;

    @Override
    public void onPreparing(MediaPlayer mp, boolean isPlaying) {
        super.onPreparing(mp, isPlaying);
        // Shows the footer only while preparing without playback.
        if (!isPlaying) {
            getPlayMask().show(getId(), PlayMask.getPromptHeaderId());
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        return false;
    }

    /**
     * Chooses the text each time the footer is shown, so a change between live and non-live play
     * info is picked up.
     */
    @Override
    public void onShow() {
        IPlayInfo playInfo = null;
        if (null != getPlayController()) {
            playInfo = getPlayController().getPlayInfo();
        }
        if (null != playInfo && playInfo.isLive()) {
            this.textView.setText(activeText);
        } else {
            this.textView.setText(defaultText);
        }
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        return false;
    }

    @Override
    public void onHide() {

    }

    protected PromptFooter() {
        super(null);
    }

    @Override
    public void onStart(MediaPlayer mp) {
        super.onStart(mp);
        // The hide timer receives both this view's id and the prompt header id.
        setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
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
