/*
 * Full-screen buffering mask that shows the item title, a blinking widget, a spinner, a live
 * download-speed readout and, for sale items, an advertisement. Player callbacks keep the same
 * flags as the plain loading view and go through showBuffering, which calls setLoadingVisible at
 * once for CHANNEL_XSJ and after 800 ms otherwise. When attached to a controller, it installs a
 * prepare overrider that holds back prepare completion for 3 seconds. Three separate Timers run:
 * showTimer for that delay, hideTimer2 for the deferred toggle and speedTimer for the speed text.
 * onStart tears the loading visuals down.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.data.PlayInfoSale;
import com.zalveno.qdguanghan.player.ui.widget.LoadingBlinkWidget;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放器缓冲界面
 */
public class LoadingViewFull extends PlayMaskChildBase {
    private View loadingLayout;
    private ImageView backgroundImage;
    private TextView titleText;
    private TextView loadingText;
    private LoadingBlinkWidget blinkWidget;
    private ImageView loadingImage;
    private boolean buffering = false;
    private boolean errored = false;
    private int lastPosition = -1;
    private int errorCode = -1;
    private int bufferStartPosition = -1;
    /**
     * Set the first time the mask shows for a PlayInfoSale item and never cleared, so the ad is
     * requested at most once per view.
     */
    private boolean adShown = false;// 广告是否已被显示到

    private Timer showTimer;
    private Timer hideTimer2;

    /**
     * The controller hands over its prepare-complete step here. The overrider unregisters itself
     * first, so it applies once per setPlayController, and then posts the step to the UI thread
     * after 3000 ms. onStopPlaying and destroy cancel that delay, so the step does not run for a
     * stopped item.
     */
    private IPlayController.PrepareComplateOverrider prepareOverrider = new IPlayController.PrepareComplateOverrider() {


        @Override
        public void overridePrepare(final Runnable rep) {
            getPlayController().setPrepareOverrider(null);
            cancelShowTimer();
            showTimer = new Timer();
            showTimer.schedule(new TimerTask() {

                @Override
                public void run() {
                    post(rep);
                }
            }, 3000L);
        }
    };

    public LoadingViewFull(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        setLayoutParams(params);
        LayoutInflater.from(context).inflate(R.layout.buffer_center_full,
                this, true);
        loadingText = (TextView) findViewById(R.id.text);
        titleText = (TextView) findViewById(R.id.title);
        loadingImage = (ImageView) findViewById(R.id.loading);
        loadingLayout = findViewById(R.id.loading_layout);
        blinkWidget = (LoadingBlinkWidget) findViewById(R.id.loading_blink);
        backgroundImage = (ImageView) findViewById(R.id.background);
    }

    private void setLoadingVisible(boolean doShow) {
        Log.d("", "bufferTimer...doShow:" + doShow);
        // 显示
        if (doShow) {
            // While the blink widget is visible, the spinner stays off. The spinner starts only
            // from INVISIBLE, the state onStart leaves it in, so repeated shows do not restart the
            // animation.
            if (blinkWidget.getVisibility() == View.VISIBLE) {// 在闪烁则不显示
            } else {// 没有闪烁
                if (loadingImage.getVisibility() == View.INVISIBLE) {// 还没显示转圈
                    loadingImage.setVisibility(View.VISIBLE);
                    Animation rotateAnimation = AnimationUtils.loadAnimation(
                            getContext(), R.anim.clockwise_rotation);
                    rotateAnimation.setRepeatCount(Animation.INFINITE);
                    loadingImage.startAnimation(rotateAnimation);
                }
            }
            IPlayInfo info = getPlayController().getPlayInfo();
            if (info instanceof PlayInfoSale && !adShown) {
                adShown = true;
                loadAdOverlay();
            }
            getPlayMask().show(getId());
        } else {
            getPlayMask().hide(getId());
        }
    }

    private void loadAdOverlay() {
        GetADsData data = (GetADsData) DataManager.getInstance().getData(
                GetADsData.class.getName());
        if (data != null) {
            // Reads the cached ad list and looks up position "51"; if the data, the entry or its
            // image URL is missing, nothing happens.
            GetADsData.Content content = data.getContentByPosition("51");
            if (content != null && !TextUtils.isEmpty(content.getImageUrl())) {
                ImageReq.load(getContext(), content.getImageUrl(),
                        new ForceCachedImageLoader.ImageListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                            }

                            @Override
                            public void onResponse(
                                    ForceCachedImageLoader.ImageContainer response,
                                    boolean arg1) {
                                // Once the image request answers, the mask is hidden 10 seconds
                                // later, but only if this view is still visible and has a mask.
                                scheduleTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (getVisibility() == View.VISIBLE && getPlayMask() != null) {
                                            getPlayMask().hide(getId());
                                        }
                                    }
                                }, 10 * 1000L);
                            }
                        });
            }
        }
    }

    private Timer speedTimer = null;
    /**
     * Written on the timer thread and compared between ticks to get the bytes received since the
     * previous tick.
     */
    double rxBytes = 0.0;
    double lastRxBytes = 0.0;

    private void startSpeedTimer() {
        stopSpeedTimer();
        loadingText.setText("");
        speedTimer = new Timer();
        // Runs at once and then every 2000 ms. Example: if the total grows from 1,000,000 to
        // 3,048,000 bytes between two ticks, 2000 is shown. While lastRxBytes is 0, a tick only
        // records a baseline.
        speedTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                rxBytes = TrafficStats.getTotalRxBytes();
                if (lastRxBytes != 0) {
                    post(new Runnable() {

                        // Computed when the Runnable is built on the timer thread, so the UI shows
                        // this tick's value even if the fields change before it runs.
                        final double speed = (rxBytes - lastRxBytes) / 1024d;

                        @Override
                        public void run() {
                            loadingText.setText(getContext().getString(
                                    R.string.download_speed_tips, speed));
                        }
                    });
                }
                lastRxBytes = rxBytes;
            }
        }, 0, 2000);
    }

    private void stopSpeedTimer() {
        if (speedTimer != null) {
            speedTimer.cancel();
            speedTimer = null;
        }
    }

    private void cancelShowTimer() {
        if (showTimer != null) {
            showTimer.cancel();
            showTimer = null;
        }
    }

    private void cancelHideTimer() {
        if (hideTimer2 != null) {
            hideTimer2.cancel();
            hideTimer2 = null;
        }
    }

    @Override
    public void onTimeChanged(int pos, int duration, int precent) {
        super.onTimeChanged(pos, duration, precent);
        // Same rule as the plain view. After BUFFERING_START at 5000, ticks at 6000 and then 7000
        // hide the mask only on the second, because on the first, lastPosition still equals
        // bufferStartPosition.
        if (!errored && lastPosition > 0 && lastPosition < pos
                && lastPosition != bufferStartPosition
                && lastPosition != errorCode) {
            // 非缓冲状态发现进度变换，重置状态
            showBuffering(false);
        }
        lastPosition = pos;
    }

    @Override
    public void onSeeking(MediaPlayer mp, int percent) {
        super.onSeeking(mp, percent);
        // Storing the percent and setting errored stops onTimeChanged from hiding the mask until
        // onPreparing or onSeekComplete clears the flag.
        errorCode = percent;
        errored = true;
        showBuffering(true);
    }

    @Override
    public void onPreparing(MediaPlayer mp, boolean playing) {
        super.onPreparing(mp, playing);
        lastPosition = -1;
        errorCode = -1;
        bufferStartPosition = -1;
        errored = false;
        buffering = false;
        showBuffering(true);
    }

    @Override
    public void onShownChanged(boolean shown) {
        super.onShownChanged(shown);
        if (shown) {
            //隐藏背景图
            backgroundImage.setBackgroundResource(R.color.detail_page_bg_color);
        } else {
            //显示背景图
            backgroundImage.setBackgroundResource(R.drawable.player_loading);
        }
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public boolean onKeyDown2(KeyEvent e) {
        // pass to player
        return false;
    }

    @Override
    public void onShow() {
        startSpeedTimer();
        // The title comes from the current item's subtitle; if there is no play info, the previous
        // title stays.
        IPlayInfo info = getPlayController().getPlayInfo();
        if (info != null) {
            titleText.setText(info.getSubtitle());
        }
        if (null == blinkWidget) return;
        blinkWidget.startBlink();
        if (blinkWidget.getVisibility() == View.VISIBLE){//闪烁时隐藏提示头
            getPlayMask().hide(PlayMask.getPromptHeaderId());
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        super.onSeekComplete(mp);
        errored = false;
        if (!buffering) {
            showBuffering(false);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        switch (what) {
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                bufferStartPosition = lastPosition;
                showBuffering(true);
                buffering = true;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                showBuffering(false);
                buffering = false;
                break;
            default:
                break;
        }
        // Unlike LoadingView, this passes through the base class's return value.
        return super.onInfo(mp, what, extra);
    }

    @Override
    public boolean onKeyUp2(KeyEvent e) {
        return false;
    }

    @Override
    public void onHide() {
    }

    @Override
    public void onStart(MediaPlayer player) {
        super.onStart(player);
        // Playback has begun, so every loading visual is removed and blinking stops. The spinner
        // is set to INVISIBLE rather than GONE because that is the state setLoadingVisible checks
        // before starting it again.
        backgroundImage.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        blinkWidget.stopBlink();
        blinkWidget.setVisibility(View.GONE);
        loadingImage.setVisibility(View.INVISIBLE);
        showBuffering(false);
        this.setBackgroundResource(0);
        backgroundImage.setBackgroundResource(0);
    }

    @Override
    public void destroy() {
        super.destroy();
        stopSpeedTimer();
        cancelShowTimer();
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.NONE;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void onStopPlaying() {
        super.onStopPlaying();
        cancelShowTimer();
    }

    @Override
    public void setPlayController(IPlayController playController) {
        super.setPlayController(playController);
        if (playController != null) {
            // Registering here makes each new controller delay its prepare completion through
            // prepareOverrider.
            playController.setPrepareOverrider(prepareOverrider);
        }
    }

    public void showBuffering(final boolean show) {
        Log.d("", "bufferTimer...show:" + show);
        // No timer is scheduled when isShown() already matches the request, so a repeated show or
        // hide does nothing.
        if (isShown() == show) return;
        if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_XSJ) {
            setLoadingVisible(show);
        } else {
            // Replaces any pending toggle; for example, a show followed by a hide within 800 ms
            // ends with only the hide applied.
            cancelHideTimer();
            //设置TimerTask
            hideTimer2 = new Timer();
            hideTimer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setLoadingVisible(show);
                        }
                    });
                }
            }, 800L);
        }
    }

    public void setText(String msg) {
        loadingText.setText(msg);
    }

    public void setText(int resId) {
        loadingText.setText(resId);
    }
}
