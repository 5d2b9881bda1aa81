/*
 * Base player controller that links an IPlayInfo source to a PlayEngine and, as one of the
 * engine's observers, reacts to its callbacks. setPlayInfo loads the info asynchronously. On
 * success, play() points the engine at the info's first rate name and prepares it, and onPrepared
 * then either seeks to the stored start position or starts. onSeekComplete starts playback after
 * that first seek. Subclasses handle errors through onPlayError and decide whether to continue
 * after completion through hasNextSource, and a false from either leads to release(). Some player
 * errors replay the same info, and audio focus changes pause, resume or duck the volume.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * 播放控制器基类
 */
public abstract class PlayController implements IPlayController, IPlayObserver {

    /**
     * 自定义异常处理
     */
    public abstract boolean onPlayError(ErrorType errType, int errCode, String errMsg);

    /**
     * Created once in the constructor and kept for the controller's whole life. release() and
     * suspend() only free its player, so play() can prepare it again.
     */
    private PlayEngine engine;

    private IPlayInfo playInfo;
    /**
     * Optional hook that can hold back the post-prepare seek or start until it runs the Runnable
     * it is given.
     */
    private PrepareComplateOverrider prepareOverrider;
    private IPlayMask playMask;

    /**
     * Last position in ms accepted by onTimeChanged, at most one update per whole second. onError
     * passes it to setCurrentRate when retrying.
     */
    private int position = 0;
    /**
     * Start position read from the play info. When it is above zero, the first prepare seeks there
     * before starting, and onSeekComplete resets it to 0.
     */
    private int seekPosition = 0;

    /**
     * Holds the last positive size seen in onStart and stays 0 until then.
     */
    private int videoHeight = 0;
    private int videoWidth = 0;

    public PlayController(Context context) {
        engine = new PlayEngine(context);
    }

    @Override
    public void setSurface(Surface surface) {
        this.engine.setSurface(surface);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.engine.setDisplay(surfaceHolder);
    }

    @Override
    public void setAspectMode(int aspectMode) {
    }

    @Override
    public int getAspectMode() {
        return 0;
    }

    @Override
    public void setPrepareOverrider(PrepareComplateOverrider overrider) {
        prepareOverrider = overrider;
    }

    @Override
    public void setPlayInfo(final IPlayInfo playInfo, final boolean isPlaying) {
        // A null info is reported to the subclass. Unless the subclass returns true to claim the
        // error, the controller releases everything.
        if(playInfo == null) {
            if (!onPlayError(ErrorType.PLAYINFO_ERROR, 0, "")) {
                release();
            }
            return;
        }

        // The previous info's engine is detached and freed first, so its late callbacks cannot
        // reach this controller while the new info loads.
        if (this.playInfo != null) {
            this.engine.removeObserver(this);
            this.engine.release();
            // 换成另一个播放信息时，重置旧的播放信息
            if(this.playInfo != playInfo) {
                // prepare() resets the old info. In PlayInfoBase this cancels a pending delayed
                // result and drops the stored callback, so the old load can no longer start
                // playback.
                this.playInfo.prepare();
            }
        }

        this.playInfo = playInfo;
        // The callback runs when loading finishes, possibly later and on another thread. On
        // success it plays with the isPlaying flag captured here.
        this.playInfo.load(new IPlayInfo.IPlayInfoCallback() {
            @Override
            public void onInfoLoaded(IPlayInfo playInfo, boolean result, final ErrorType errType, final String errMsg) {
                if(result) {
                    play(isPlaying);
                } else {
                    if (!onPlayError(errType, 0, errMsg)) {
                        release();
                    }
                }
            }
        }, true);
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void pause() {
        this.engine.pause();
    }

    @Override
    public void resume() {
        this.engine.resume();
    }

    @Override
    public void stop() {
        this.engine.stop();
    }

    @Override
    public boolean isPaused() {
        return this.engine.isPaused();
    }

    @Override
    public void release() {
        // The engine is released before this controller unregisters, so the stop notification sent
        // during release goes out while the controller is still an observer.
        this.engine.release();
        this.engine.removeObserver(this);
        // The info is released, reset through prepare() and dropped. A later play() then does
        // nothing until setPlayInfo is called again.
        if (playInfo != null) {
            playInfo.release();
            playInfo.prepare();
            playInfo = null;
        }
    }

    @Override
    public void setLiveMode(boolean liveMode) {
        // Live mode makes the engine keep one MediaPlayer across prepares instead of having the
        // info's factory create a new one each time.
        this.engine.setReuseMediaPlayer(liveMode);
    }

    @Override
    public void seekTo(int position) {
        this.engine.seekTo(position);
    }

    @Override
    public void play(boolean isPlaying) {
        if (playInfo != null) {
            // The info also serves as the player factory, so the engine creates and configures
            // players through it.
            engine.setPlayerFactory(playInfo);
            String url = null;
            // For an info array the URL comes from its first entry, otherwise from the info
            // itself, in both cases at rate index 0.
            if (playInfo instanceof IPlayInfoArray) {
                url = ((IPlayInfoArray) playInfo).getFirstInfo().getRateName(0);
            } else {
                url = playInfo.getRateName(0);
            }
            engine.setDataSource(url);
            // getCurrentIndex is used as the start position. A value above 0 makes seekOrStart
            // seek there once the player is prepared.
            seekPosition = playInfo.getCurrentIndex();
            // Registering before prepare ensures that onPrepared and the later callbacks reach
            // this controller.
            engine.addObserver(this);
            position = playInfo.getCurrentIndex();
            engine.prepare(isPlaying);
        }
    }

    @Override
    public void addPlayObserver(IPlayObserver playObserver) {
        if (engine != null) {
            engine.addObserver(playObserver);
        }
    }

    @Override
    public void removePlayObserver(IPlayObserver playObserver) {
        if (engine != null) {
            engine.removeObserver(playObserver);
        }
    }

    @Override
    public boolean isPlaying() {
        return this.engine.isPlaying();
    }

    @Override
    public void setPlayMask(IPlayMask playMask) {
        // 遮罩同时是观察者时随控制器接收播放事件
        if (this.playMask instanceof IPlayObserver && this.playMask != playMask) {
            removePlayObserver((IPlayObserver) this.playMask);
        }
        this.playMask = playMask;
        if (playMask instanceof IPlayObserver) {
            addPlayObserver((IPlayObserver) playMask);
        }
    }

    @Override
    public IPlayInfo getPlayInfo() {
        return playInfo;
    }

    @Override
    public void onTimeChanged(int position, int duration, int bufferPos) {
        // Filters updates to whole seconds. With 12400 ms stored, 12900 gives 12 == 12 and is
        // ignored, while 13050 gives 13 and is stored and forwarded to the info.
        if (this.position/1000 == position/1000) {
            return;
        }
        this.position = position;
        if(this.playInfo != null) {
            this.playInfo.setVideoSize(duration, position);
        }
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public void onPreparing(MediaPlayer mediaPlayer, boolean isPlaying) {
    }

    @Override
    public void onPrepared(final MediaPlayer mediaPlayer) {
        // The overrider receives the seek-or-start step as a Runnable and decides when to run it.
        // Without an overrider the step runs at once.
        if (prepareOverrider != null) {
            this.prepareOverrider.overridePrepare(new Runnable() {
                @Override
                public void run() {
                    seekOrStart(mediaPlayer);
                }
            });
        } else {
            seekOrStart(mediaPlayer);
        }
    }

    protected void seekOrStart(MediaPlayer mediaPlayer) {
        if (null == mediaPlayer) {
            return;
        }
        // When a start position is pending, starting is left to onSeekComplete so playback does
        // not begin at position 0.
        if (seekPosition > 0) {
            this.engine.seekTo(seekPosition);
        } else {
            this.engine.start();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        // Only the seek issued by seekOrStart starts playback. Ordinary seeks arrive with
        // seekPosition already 0 and change nothing.
        if (seekPosition > 0) {
            seekPosition = 0;
            this.engine.start();
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // what == 1 is MediaPlayer.MEDIA_ERROR_UNKNOWN, which the engine also reports for its own
        // setup failures. Such errors are never retried.
        if (what == 1) {
            return false;
        }
        if (playInfo == null) {
            return false;
        }
        // A retry happens only when the info reports isFree. It sets the current rate from the
        // last position, replays with playing on, and returns true.
        if (!playInfo.isFree()) {
            return false;
        }
        playInfo.setCurrentRate(position);
        play(true);
        return true;
    }

    @Override
    public void onSeeking(MediaPlayer mediaPlayer, int percent) {
    }

    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public void onAudioFocusChange(MediaPlayer mediaPlayer, int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // On regaining focus, playback paused by a focus loss resumes and full volume is
                // restored after any ducking.
                if (isPaused()) {
                    resume();
                }
                if (null != mediaPlayer) {
                    mediaPlayer.setVolume(1.0f, 1.0f);
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                pause();
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                // isPlaying() is false whenever the engine holds no player, so the player passed
                // in exists when its volume is lowered to a tenth.
                if (isPlaying()) {
                    mediaPlayer.setVolume(0.1f, 0.1f);
                }
                break;
        }
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        if (mediaPlayer == null) {
            return;
        }
        // The size getters can throw IllegalStateException in some player states. The exception is
        // logged and the previous size is kept.
        try {
            if (mediaPlayer.getVideoHeight() > 0) {
                videoHeight = mediaPlayer.getVideoHeight();
            }
            if (mediaPlayer.getVideoWidth() > 0) {
                videoWidth = mediaPlayer.getVideoWidth();
            }
        } catch (IllegalStateException e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    @Override
    public void onPausePlaying(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onResumePlaying(MediaPlayer mediaPlayer) {
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Completion always frees the engine's player. The info is released as well only when the
        // subclass reports no next source.
        suspend();
        if (!hasNextSource()) {
            release();
        }
    }

    /**
     * 播放完成后返回false时退出播放
     */
    public abstract boolean hasNextSource();

    /**
     * 释放播放引擎
     */
    @Override
    public void suspend() {
        // Frees only the MediaPlayer and leaves the info and observer registrations in place, so
        // play() can start again with the same info.
        engine.release();
    }

    @Override
    public void onStopPlaying() {
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
    }

    @Override
    public IPlayInfo getNextPlayInfo() {
        // For an info array the next item is its first entry. Any other info is returned as is, or
        // null when none is set.
        if (playInfo instanceof IPlayInfoArray) {
            return ((IPlayInfoArray) playInfo).getFirstInfo();
        }
        return playInfo;
    }
}
