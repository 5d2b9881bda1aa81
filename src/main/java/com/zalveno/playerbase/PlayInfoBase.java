/*
 * Base for play info sources, holding the context, a tag object and the load callback. Subclasses
 * report the load result through notifyCallback, or through notifyCallbackDelayed, which delivers
 * it later from a Timer thread. With an Activity context the callback is posted to the UI thread.
 * prepare() resets the object by cancelling any pending timer and dropping the tag and callback,
 * so a result arriving afterwards is discarded.
 */
package com.zalveno.playerbase;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 播放信息基类<br>
 */
public abstract class PlayInfoBase implements IPlayInfo {
    private Context context;
    private Object data;
    private IPlayInfoCallback callback;
    /**
     * Holds at most one pending delayed notification. notifyCallbackDelayed replaces it and
     * cancelTimer clears it.
     */
    Timer timer;

    /**
     * 构造函数<br>
     * 不要创建此对象，该对象只能被继承
     */
    public PlayInfoBase(Context context) {
        this.context = context;
    }

    /**
     * 取消定时器
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void prepare() {
        cancelTimer();
        // Clearing the callback also silences a UI-thread post still queued by notifyCallback.
        data = null;
        callback = null;
    }

    @Override
    public void setTag(Object tag) {
        this.data = tag;
    }

    @Override
    public boolean isVip() {
        return false;
    }

    @Override
    public void configurePlayer(MediaPlayer player) {
    }

    public abstract void setPlayMasks(List<PlayMaskChildBase> list);

    /**
     * 设置回调
     *
     * @param callback 播放信息加载完成回调结果
     */
    protected void setCallback(IPlayInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * 延时回调<br>
     * 取消已有定时器后，延时调用{@link #notifyCallback(boolean, ErrorType, String)}
     *
     * @param result  回调状态
     * @param errType 错误类型
     * @param errMsg  错误消息
     * @param delay   延时时长
     */
    protected void notifyCallbackDelayed(final boolean result, final ErrorType errType, final String errMsg, long delay) {
        cancelTimer();
        // Any earlier pending notification is cancelled first, so only the latest delayed result
        // is delivered.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                notifyCallback(result, errType, errMsg);
            }
        }, delay);
    }

    /**
     * 立刻回调<br>
     * 该方法会将信息加载结果返回调用者。上下文为Activity时在UI线程回调。
     *
     * @param result  回调状态
     * @param errType 错误类型
     * @param errMsg  错误消息
     */
    protected void notifyCallback(final boolean result, final ErrorType errType, final String errMsg) {
        if (callback == null) {
            return;
        }
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // The callback is read again when the post runs, since prepare() may have
                    // cleared it in between.
                    IPlayInfoCallback cb = callback;
                    if (cb != null) {
                        cb.onInfoLoaded(PlayInfoBase.this, result, errType, errMsg);
                    }
                }
            });
        } else {
            // Other contexts get the callback on the calling thread, which is the Timer thread for
            // delayed results.
            callback.onInfoLoaded(PlayInfoBase.this, result, errType, errMsg);
        }
    }

    @Override
    public MediaPlayer createPlayer(Object extra) {
        // Ignores extra, which the engine fills with itself.
        return new MediaPlayer();
    }

    @Override
    public String getSourceUrl() {
        return "";
    }

    /**
     * 获取回调对象
     */
    protected IPlayInfoCallback getCallback() {
        return callback;
    }

    @Override
    public String getCoverUrl() {
        return "";
    }

    @Override
    public Object getExtra() {
        return data;
    }

    /**
     * 获取上下文
     */
    protected Context getContext() {
        return context;
    }
}
