package com.zalveno.playerbase;

import android.media.MediaPlayer;

/**
 * 播放器工厂：创建播放器，播放器被丢弃前做最后的处理
 */
public interface IPlayerFactory {

    /**
     * 创建播放器
     *
     * @param extra 调用者（播放引擎）
     */
    MediaPlayer createPlayer(Object extra);

    /**
     * 播放器被引擎丢弃前调用
     */
    void configurePlayer(MediaPlayer player);
}
