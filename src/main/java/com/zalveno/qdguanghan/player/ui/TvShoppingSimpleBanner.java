/*
 * Shows a top strip that slides down over the player with scrolling banner text and an icon whose
 * visibility TvShoppingQr controls. If content is set while playback is preparing but not yet
 * playing, the strip asks the mask to show it one second later. Once playback stops, it asks to be
 * hidden.
 */
package com.zalveno.qdguanghan.player.ui;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalveno.appbase.prj.bmtv.model.GetSaleDetailData;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.ui.widget.TextFlipView;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class TvShoppingSimpleBanner extends PlayMaskChildBase {
    private FrameLayout container;
    private TextFlipView textFlip;
    private ImageView icon;

    private GetSaleDetailData.Content content;

	protected TvShoppingSimpleBanner() {
		super(null);
	}

    @Override
    public void onPreparing(MediaPlayer player, boolean isPlaying) {
        super.onPreparing(player,isPlaying);
        // Nothing is scheduled without content, because onShow reads it without a null check.
        if (isPlaying == false && content != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    getPlayMask().show(getId());
                }
            }, 1000);
        }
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
        String text = content.getBannerText();
        // Whitespace-only text counts as empty and hides the whole container, so no flip is
        // started.
        if (TextUtils.isEmpty(text.trim())) {
            container.setVisibility(View.GONE);
        } else {
            container.setVisibility(View.VISIBLE);
            textFlip.setText(text);
            // onHide and destroy both stop the flip started here.
            textFlip.startFlip(-1,null);
        }
    }

    public void setIconVisible(boolean visible) {
        // Does nothing when no icon view is set.
        if (icon != null) {
            icon.setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
	public boolean onKeyUp2(KeyEvent event) {
        return false;
	}

    @Override
    public void onHide() {
        textFlip.stopFlip();
    }

    @Override
    public void onStart(MediaPlayer player) {
        super.onStart(player);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (textFlip != null) {
            textFlip.stopFlip();
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.DOWN;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.TOP;
    }

    @Override
    public void onStopPlaying() {
        super.onStopPlaying();
        // Hides through post, so the request runs from the view's message queue after the current
        // playback callback returns.
        post(new Runnable() {
            @Override
            public void run() {

                getPlayMask().hide(getId());
            }
        });
    }

    public void setContent(GetSaleDetailData.Content content) {
        // A null content is ignored and the previous content is kept.
        if(content == null) {
            return;
        }
        this.content = content;
    }
}
