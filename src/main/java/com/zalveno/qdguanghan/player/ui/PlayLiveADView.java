/*
 * Bottom banner advertisement for live playback. Building the view fires a GetADs request; on
 * success, the image for ad position "57" is loaded into the banner with Glide, and failures are
 * only logged. scheduleShow asks the mask to show the banner after 500 ms. Each show arms a
 * 90-second auto-hide that onHide disarms, and stopping playback hides the banner.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PlayLiveADView extends PlayMaskChildBase {

    private ImageView adImage;
    /**
     * 声明广告倒计时消失Runnable
     */
    private Runnable hideAdRunnable = new Runnable() {
        @Override
        public void run() {
            getPlayMask().hide(getId());
        }
    };
    /**
     * 声明广告延迟显示Runnable
     */
    private Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            // Skips the show request if the banner is already visible.
            if (getVisibility() != View.VISIBLE) {
                getPlayMask().show(getId());
            }
        }
    };


    private AppBaseHandler protocolHandler = new AppBaseHandler(new IAppBaseCallback() {

        @Override
        public void onProtocolSucceed(IProtocol protocol) {
            Log.d("DBG", "PlayLiveADView() onProtocolSucceed()...");
            GetADsData data = (GetADsData) protocol.getData();

            // Null data, a missing position entry or an empty URL each leave the banner image
            // unchanged.
            if (null != data) {
                GetADsData.Content content = data.getContentByPosition("57");
                Log.d("DBG", "PlayLiveADView() onProtocolSucceed() content: " + content);
                if (null == content) return;

                String url = content.getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    Glide.with(getContext()).load(url).into(adImage);
                }
            }
        }

        @Override
        public void onProtocolFailed(IProtocol protocol) {
            Log.d("DBG", "PlayLiveADView() onProtocolFailed()...");
        }

        @Override
        public void onHttpFailed(IProtocol protocol) {
            Log.d("DBG", "PlayLiveADView() onHttpFailed()...");
        }
    });

    public PlayLiveADView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {

        LayoutInflater.from(context).inflate(R.layout.layout_play_live_ad_view, this);

        // The view is not focusable, so remote-key focus stays with the player while the banner is
        // up.
        setFocusable(false);
        setFocusableInTouchMode(false);

        GetADs getADs = new GetADs(getContext(), Config.getInstance());
        // The request starts as soon as the view is built, before it is ever shown.
        getADs.execute(protocolHandler);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);

        adImage = (ImageView) findViewById(R.id.play_live_ad_image_view);
        // The background is fully transparent, so only the ad image covers the video.
        this.setBackgroundColor(0x00000000);
    }


    @Override
    public void onPreparing(MediaPlayer mp, boolean playing) {
        super.onPreparing(mp, playing);
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown2(KeyEvent e) {
        return false;
    }

    @Override
    public void onShow() {
        // Each show arms a 90,000 ms hide; onHide removes it, so a later show starts a fresh
        // count.
        postDelayed(hideAdRunnable, 90 * 1000L);
    }

    @Override
    public boolean onKeyUp2(KeyEvent e) {
        return false;
    }

    @Override
    public void onHide() {
        removeCallbacks(hideAdRunnable);
    }

    @Override
    public void onStart(MediaPlayer player) {
        super.onStart(player);
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.UP;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.BOTTOM;
    }

    public void scheduleShow() {
        // Any pending auto-hide is dropped first so it cannot close the banner that is about to
        // reappear.
        removeCallbacks(hideAdRunnable);
        postDelayed(showAdRunnable, 500);
    }

    @Override
    public void onStopPlaying() {
        super.onStopPlaying();
        // The hide is posted, so it runs on the UI thread after the current work.
        post(new Runnable() {
            @Override
            public void run() {
                getPlayMask().hide(getId());
            }
        });
    }
}
