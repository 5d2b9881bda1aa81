/*
 * One overlay view inside the player mask: it takes a unique view id, tracks attach and detach
 * from the mask in its shown flag, and can hide itself or other children after a delay. The delay
 * runs on a java.util.Timer whose task is posted back to the view; a new schedule cancels any
 * pending one, and destroy cancels it outright.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.Log;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 组合控件  负责通用控件的实现
 */
public abstract class PlayMaskChildBase extends FrameLayout implements IPlayMask.IPlayMaskChild,
        ViewAnimatorEx.IViewAnimatorExChildView {
    /**
     * Shared by all instances: the first child gets id 10001, the next 10002; PlayMaskBase hides
     * and shows children by these ids.
     */
    private static int idSeed = 10000;
    //播放控制器
    private IPlayController playController;
    private IPlayMask playMask;
    /**
     * Set by onMaskAttached and onMaskDetached, and returned by isShown().
     */
    private boolean shown = false;   //默认隐藏
    //播放模式，半屏或全屏
    private IPlayMask.MaskType maskType = IPlayMask.MaskType.MASK_TYPE_FULLSCREEN;
    //计时器
    private Timer hideTimer;

    public PlayMaskChildBase(Context context) {
        super(context);
        init();
    }

    private void init() {
        Log.d("PlayMaskChildBase", "create....");
        setId(++idSeed);
    }

    @Override
    public void onTimeChanged(int current, int duration, int buffered) {
    }

    protected void scheduleHide(long delay, final int... ids) {
        scheduleTask(new Runnable() {
            @Override
            public void run() {
                // Checked when the task runs, not when it is scheduled, so a child that is
                // invisible or has no mask by then does nothing.
                if ((PlayMaskChildBase.this.getVisibility() == View.VISIBLE) && (PlayMaskChildBase.this.getPlayMask() != null)) {
                    getPlayMask().hide(ids);
                    onAutoHide();
                }
            }
        }, delay);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
    }

    @Override
    public void onSeeking(MediaPlayer mp, int percent) {
    }

    @Override
    public void onPreparing(MediaPlayer player, boolean isPlaying) {
    }

    @Override
    public void onMaskAttached(ViewAnimatorEx playMask) {
        // Throws ClassCastException if the animator is not an IPlayMask. onShow() runs before the
        // flag is set, so isShown() is still false inside it; onMaskDetached calls onHide() while
        // it is still true.
        this.playMask = (IPlayMask) playMask;
        onShow();
        shown = true;
    }

    protected void scheduleTask(final Runnable task, long delay) {
        // One pending task per child: each call cancels the previous timer, so repeated calls push
        // the hide further out.
        cancelTimer();
        Log.d("PlayMaskChildBase", "create Timer....");
        hideTimer = new Timer();
        hideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The timer fires on its own background thread; post() moves the task onto the
                // view's UI thread before it touches views.
                post(task);
            }
        }, delay);
    }

    @Override
    public void onUrlChanged(String url) {
    }

    public void onShownChanged(boolean shown) {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onAudioFocusChange(MediaPlayer mp, int sec) {
    }

    @Override
    public void onMaskDetached(ViewAnimatorEx playMask) {
        onHide();
        shown = false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public void onStart(MediaPlayer mp) {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public boolean onKeyLongPress(KeyEvent event) {
        return false;
    }

    @Override
    public void onPausePlaying(MediaPlayer mp) {
    }

    @Override
    public boolean canHide() {
        return true;
    }

    /**
     * 销毁时，切记销毁计时器
     */
    public void destroy() {
        // PlayMaskBase calls this after unregistering the child, in createView and release.
        Log.d("PlayMaskChildBase", "destroy....");
        cancelTimer();
    }

    @Override
    public void onResumePlaying(MediaPlayer mp) {
    }

    protected void startHideTimer() {
        // Hides this child 5000 ms from now.
        setHideMeTimer(5000);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    public void onAutoHide() {
    }

    /**
     * 子类返回动画方向
     */
    public abstract ViewAnimatorEx.AnimationDirection getMaskAnimDirection();

    /**
     * 子类写出Gravity,直译为引力，这里用来标识mask的位置
     */
    public abstract int getMaskGravity();

    /**
     * 获取播放模式
     */
    public IPlayMask.MaskType getMaskType() {
        // Returns the value last given to setMaskType, fullscreen until then.
        if (playMask != null)
            this.playMask.getMaskType();
        return maskType;
    }

    /**
     * 获取播放控制中心
     */
    protected IPlayController getPlayController() {
        return this.playController;
    }

    protected IPlayMask getPlayMask() {
        return this.playMask;
    }

    /**
     * 取消计时器
     */
    protected void cancelTimer() {
        if (hideTimer != null) {
            Log.d("PlayMaskChildBase", "cancel Timer....");
            hideTimer.cancel();
            hideTimer = null;
        }
    }

    /**
     * 是否常驻，常驻的控件在重新创建时不会被移除
     */
    public boolean isPersistent() {
        // PlayMaskBase keeps a persistent child that already has a mask in place when it swaps
        // particular children.
        return false;
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    @Override
    public void onStopPlaying() {
    }

    /**
     * 延迟隐藏自身
     *
     * @param delay 延迟的毫秒数
     */
    protected void setHideMeTimer(long delay) {
        // A single int argument picks this overload over the varargs one, since widening is tried
        // first: setHideMeTimer(3000) hides this child after 3000 ms, not the child with id 3000.
        scheduleHide(delay, getId());
    }

    /**
     * 5秒后隐藏指定id的控件
     *
     * @param ids
     */
    protected void setHideMeTimer(final int... ids) {
        // Reached with two or more ints or an int array.
        scheduleHide(5000, ids);
    }

    /**
     * 设置播放模式，半屏或全屏
     *
     * @param maskType
     */
    public void setMaskType(IPlayMask.MaskType maskType) {
        this.maskType = maskType;
    }

    public void setPlayController(IPlayController playController) {
        this.playController = playController;
    }

    public void setPlayMask(IPlayMask playMask) {
        this.playMask = playMask;
    }

}
