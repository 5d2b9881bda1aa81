/*
 * Callback set through which playback is reported: preparing, prepared, start, pause, resume,
 * seeks, completion, errors, info and size events, and a progress tick each second. onError and
 * onInfo return a boolean and take the same arguments as MediaPlayer's own error and info
 * listeners.
 */
package com.zalveno.playerbase;

import android.media.MediaPlayer;

/**
 * 播放观察者，各回调的含义见{@link PlayLogBase}
 */
public interface IPlayObserver {

    // 进度（每秒）
    void onTimeChanged(int position, int duration, int bufferPercent);

    // 准备完成
    void onPrepared(MediaPlayer mp);

    // 跳转中，percent为跳转目标位置
    void onSeeking(MediaPlayer mp, int percent);

    // 开始准备新的数据源，isPlaying为准备完成后是否自动播放
    void onPreparing(MediaPlayer mp, boolean isPlaying);

    // 数据源已设置
    void onUrlChanged(String url);

    boolean onError(MediaPlayer mp, int what, int extra);

    // 跳转完成
    void onSeekComplete(MediaPlayer mp);

    // 音频焦点变化
    void onAudioFocusChange(MediaPlayer mp, int focusChange);

    boolean onInfo(MediaPlayer mp, int what, int extra);

    // 开始播放
    void onStart(MediaPlayer mp);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    // 暂停
    void onPausePlaying(MediaPlayer mp);

    // 恢复播放
    void onResumePlaying(MediaPlayer mp);

    // 播放完成
    void onCompletion(MediaPlayer mp);

    // 播放器已释放
    void onStopPlaying();
}
