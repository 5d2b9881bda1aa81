/*
 * Contract a play page uses to drive playback. It receives a Surface or a SurfaceHolder and an
 * IPlayInfo, then controls play, pause, resume, seek and stop, and reports to the observers added
 * here. suspend drops the engine but keeps the info for a later play call, while release drops
 * both. A PrepareComplateOverrider can hold back the work that follows preparation until it runs
 * the task it is given.
 */
package com.zalveno.playerbase;

import android.view.Surface;
import android.view.SurfaceHolder;

/**
 * 播放控制器
 */
public interface IPlayController {

    /**
     * 准备完成后的处理可被推迟，处理完后执行传入的任务
     */
    interface PrepareComplateOverrider {
        void overridePrepare(Runnable prepareTask);
    }

    void setSurface(Surface surface);

    void setDisplay(SurfaceHolder surfaceHolder);

    // 0 按视频比例，1 4:3，2 16:9
    void setAspectMode(int aspectMode);

    int getAspectMode();

    void setPrepareOverrider(PrepareComplateOverrider overrider);

    /**
     * 加载播放信息并播放
     */
    void setPlayInfo(IPlayInfo playInfo, boolean isPlaying);

    /**
     * 按当前播放信息重新准备播放
     */
    void play(boolean isPlaying);

    int getVideoWidth();

    int getVideoHeight();

    void pause();

    void resume();

    void stop();

    void seekTo(int position);

    // 释放播放引擎，保留播放信息
    void suspend();

    // 释放播放引擎与播放信息
    void release();

    boolean isPlaying();

    boolean isPaused();

    // 直播模式：复用播放器对象
    void setLiveMode(boolean liveMode);

    void setPlayMask(IPlayMask playMask);

    void addPlayObserver(IPlayObserver playObserver);

    void removePlayObserver(IPlayObserver playObserver);

    IPlayInfo getPlayInfo();

    IPlayInfo getNextPlayInfo();
}
