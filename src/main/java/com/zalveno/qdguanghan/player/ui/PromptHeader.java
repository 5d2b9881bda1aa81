/*
 * Top prompt bar of the player mask showing the current play info's subtitle and description. It
 * appears while a source is preparing and not yet playing, and is scheduled to hide once playback
 * starts. The text is filled only in full-screen mode and cleared on every hide.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PromptHeader extends PlayMaskChildBase {

    private TextView titleView1;
    private TextView titleView2;

    public PromptHeader(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        // Spans the full width and wraps its content height, sitting at the top as getMaskGravity
        // returns.
        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        LayoutInflater.from(context).inflate(R.layout.view_prompt_header, this, true);

        // The same d_20dp padding is applied on the left and top only.
        int padding = getResources().getDimensionPixelSize(R.dimen.d_20dp);
        setPadding(padding, padding, 0, 0);
        this.titleView1 = (TextView) findViewById(R.id.promptTitle1);
        this.titleView2 = (TextView) findViewById(R.id.promptTitle2);
    }

    @Override
    public void onPreparing(MediaPlayer mp, boolean isPlaying) {
        super.onPreparing(mp, isPlaying);
        // Shows the header while preparing without playback.
        if (!isPlaying) {
            getPlayMask().show(getId());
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
     * Fills the text only when a controller exists, the mask is full-screen and play info is
     * present. Otherwise the text left from onHide stays empty.
     */
    @Override
    public void onShow() {
        if (null != getPlayController()) {
            if (getPlayMask().getMaskType() == IPlayMask.MaskType.MASK_TYPE_FULLSCREEN) {
                IPlayInfo playInfo = getPlayController().getPlayInfo();
                if (null != playInfo) {
                    this.titleView1.setText(playInfo.getSubtitle());
                    this.titleView2.setText(playInfo.getDescription());
                }
            }
        }
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        return false;
    }

    @Override
    public void onHide() {
        // Clears both lines so the next show never displays stale titles.
        this.titleView1.setText("");
        this.titleView2.setText("");
    }

    @Override
    public void onStart(MediaPlayer mp) {
        super.onStart(mp);
        // Starts the auto-hide once playback starts, with 3000L as the delay.
        setHideMeTimer(3000L);
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.DOWN;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.TOP;
    }
}
