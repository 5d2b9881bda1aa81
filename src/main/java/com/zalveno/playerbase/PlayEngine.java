/*
 * Wraps an Android MediaPlayer with a state machine, audio focus handling and a set of observers
 * that receive every player event. prepare() builds or reuses a player, makes this engine all of
 * its listeners, attaches the surface, sets the data source and starts asynchronous preparation.
 * The player's callbacks update state and are forwarded through PlayObservers, which is built on
 * the engine's PlayHandler. start, pause, resume, seekTo and stop act only when a player exists
 * and report to observers. release() frees the player, notifies observers and gives up audio
 * focus, after which prepare() can be called again.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.zalveno.playerbase.utils.Log;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

/**
 * 播放引擎。<br>
 * 处理音视频通用逻辑，具体功能如下：<br>
 * 1、播放状态切换<br>
 * 2、释放播放器时通知各个观察者<br>
 * 3、进度同步<br>
 * 4、提供播放引擎对外使用接口<br>
 */
public class PlayEngine implements AudioManager.OnAudioFocusChangeListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener {
    private final static String TAG = "PlayEngine";

    // 播放状态枚举
    public enum State {
        // 未初始化
        UNKNOWN,

        // 空闲
        IDLE,

        // 销毁
        END,

        // 错误
        ERROR,

        // 初始化
        INITIALIZED,

        // 预加载中
        PREPARING,

        // 预加载完成
        PREPARED,

        // 播放中
        STARTED,

        // 暂停播放
        PAUSED,

        // 停止
        STOPPED,

        // 完成
        PLAYBACKCOMPLETED,
    }

    // 播放器工厂
    private IPlayerFactory playerFactory = null;
    /**
     * Dispatches all notifications. It is built on the handler that also runs the progress loop.
     */
    private PlayObservers observers;
    private PlayHandler handler;
    private AudioManager audioManager;

    /**
     * Null before the first prepare and after release(), and every public action checks for that.
     */
    private MediaPlayer mediaPlayer;
    // 播放数据源
    private String dataSource;
    /**
     * applySurface prefers surfaceHolder when both are set, so surface is used only when no holder
     * is set.
     */
    private Surface surface;
    private SurfaceHolder surfaceHolder;

    // 缓冲进度（百分比）
    private int bufferPercent;
    // 是否持有音频焦点
    private boolean audioFocusGranted = false;
    // 是否复用播放器对象
    private boolean reuseMediaPlayer = false;
    // 播放器状态机
    private State state = State.UNKNOWN;

    public PlayEngine(Context context) {
        initialize(context);
    }

    // 加载对象
    private void initialize(Context context) {
        // The handler holds the engine weakly, and PlayObservers is built on that handler. The
        // audio manager comes from the given context.
        handler = new PlayHandler(PlayEngine.this);
        observers = new PlayObservers(handler);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    // 应用播放视图
    private void applySurface() {
        // Called on prepare and on every resume, so a surface set while paused takes effect when
        // playback resumes.
        if (surfaceHolder != null) {
            mediaPlayer.setDisplay(surfaceHolder);
        } else if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    // 请求媒体焦点
    private boolean requestAudioFocus() {
        // Focus is requested only when it is not already held. Any loss reported to
        // onAudioFocusChange clears the flag, so the next prepare asks again.
        if (!audioFocusGranted) {
            audioFocusGranted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
        return audioFocusGranted;
    }

    // 放弃媒体焦点
    private boolean abandonAudioFocus() {
        if (audioFocusGranted) {
            // The flag stays true only if the system does not grant the abandon. The method
            // returns true once focus is no longer held.
            audioFocusGranted = AudioManager.AUDIOFOCUS_REQUEST_GRANTED != audioManager.abandonAudioFocus(PlayEngine.this);
        }
        return !audioFocusGranted;
    }

    // 开始播放
    public void start() {
        // Starts without checking state. The controller calls it after prepare or after the first
        // seek completes.
        if (mediaPlayer != null) {
            mediaPlayer.start();
            state = State.STARTED;
            observers.onStart(mediaPlayer);
        }
    }

    // 播放器调整进度
    public void seekTo(int position) {
        if (mediaPlayer != null) {
            // Observers receive the seek target in ms through onSeeking, as given.
            mediaPlayer.seekTo(position);
            observers.onSeeking(mediaPlayer, position);
        }
    }

    // 设置Surface
    public void setSurface(Surface surface) {
        this.surface = surface;
        // Clearing the surface also clears the holder, so applySurface cannot reattach an old
        // display.
        if (surface == null) {
            this.surfaceHolder = null;
        }
    }

    // 设置SurfaceHolder
    public void setDisplay(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        // The surface is taken from the holder so the two fields stay consistent.
        this.surface = surfaceHolder != null ? surfaceHolder.getSurface() : null;
    }

    // 增加播放监听
    public void addObserver(IPlayObserver playObserver) {
        Log.d(TAG, "addPlayObserver: " + playObserver);
        observers.addObserver(playObserver);
    }
    // 设置适配播放器
    public void setPlayerFactory(IPlayerFactory playerFactory) {
        this.playerFactory = playerFactory;
    }
    // 设置播放url连接
    public void setDataSource(String url) {
        dataSource = url;
    }

    // 是否重复使用Player对象，而不用回收
    public void setReuseMediaPlayer(boolean muted) {
        // True keeps a single MediaPlayer across prepares. False creates a new one from the
        // factory each time.
        reuseMediaPlayer = muted;
    }

    public void stop() {
        // Skipped when already stopped or released. If the player rejects stop with
        // IllegalStateException, the exception is logged and the state still becomes STOPPED.
        if (mediaPlayer != null && state != State.STOPPED && state != State.END) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException e) {
                ThrowableExtension.printStackTrace(e);
            }
            state = State.STOPPED;
        }
    }

    // 移除播放监听
    public void removeObserver(IPlayObserver playObserver) {
        Log.d(TAG, "delPlayObserver: " + playObserver);
        observers.removeObserver(playObserver);
    }

    /**
     * 准备播放当前数据源<br>
     */
    public void prepare(boolean isPlaying) {
        // 播放条件不足,回调错误方法
        if ((surface == null && surfaceHolder == null) || dataSource == null) {
            // Missing output or data source is reported as error 1 with the current player, which
            // may be null. The player is then released and the state set to END even when none
            // existed.
            observers.onError(mediaPlayer, 1, 0);
            release();
            state = State.END;
            return;
        }
        // 重建Player对象
        if (reuseMediaPlayer) {
            // In reuse mode an existing player is kept and only reset below.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
        } else {
            if (mediaPlayer != null) {
                // The old player goes to the factory and is then released. release() nulls the
                // field, notifies onStopPlaying and gives up focus before the factory creates a
                // new player with this engine as argument.
                playerFactory.configurePlayer(mediaPlayer);
                release();
            }
            mediaPlayer = playerFactory.createPlayer(PlayEngine.this);
        }
        // 监听播放状态
        mediaPlayer.setOnPreparedListener(PlayEngine.this);
        mediaPlayer.setOnSeekCompleteListener(PlayEngine.this);
        mediaPlayer.setOnCompletionListener(PlayEngine.this);
        mediaPlayer.setOnErrorListener(PlayEngine.this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnInfoListener(this);
        mediaPlayer.setOnVideoSizeChangedListener(this);
        // 设置播放类型
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // 应用播放视图
        applySurface();

        // 播放器复位，准备
        mediaPlayer.reset();
        // reset() returns a reused or new player to the idle state that setDataSource requires.
        state = State.IDLE;

        // Without audio focus nothing is loaded: the state becomes ERROR and observers get error
        // code 1.
        if (requestAudioFocus()) {
            try {
                // 播放器对象加载播放连接
                mediaPlayer.setDataSource(dataSource);
                state = State.INITIALIZED;
                // 通知观察者地址变更
                observers.onUrlChanged(dataSource);
            } catch (Exception e) {
                // A rejected data source leaves the player reset and in ERROR state. It is not
                // released here.
                state = State.ERROR;
                observers.onError(mediaPlayer, 1, 0);
                return;
            }

            try {
                // Looks up a public setPlayMode(int) on the player's class by reflection. If there
                // is none or the call fails, the exception is logged and preparation continues.
                Method setPlayMode = mediaPlayer.getClass().getMethod("setPlayMode", int.class);
                setPlayMode.invoke(mediaPlayer, 1111);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }

            try {
                // 播放器状态流转为准备，开始请求播放
                mediaPlayer.prepareAsync();
                // PREPARED is set later by onPrepared. If prepareAsync throws, the state stays
                // INITIALIZED and observers are not told.
                state = State.PREPARING;

                observers.onPreparing(mediaPlayer, isPlaying);
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        } else {
            // 通知观察播放错误
            state = State.ERROR;
            observers.onError(mediaPlayer, 1, 0);
        }
    }

    public void release() {
        // The END check makes a second release a no-op. The factory sees the already released
        // player before the field is cleared.
        if (mediaPlayer != null && state != State.END) {
            mediaPlayer.release();
            state = State.IDLE;
            playerFactory.configurePlayer(mediaPlayer);
            state = State.END;
            mediaPlayer = null;
            // Observers learn of the stop after the field is null, so they cannot reach the old
            // player through the engine.
            observers.onStopPlaying();
            abandonAudioFocus();
        }
    }

    // 播放暂停，状态机执行切换，并通知观察者
    public void pause() {
        // Checks the player itself, so pause has no effect while preparing or when already paused.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            state = State.PAUSED;
            observers.onPausePlaying(mediaPlayer);
        }
    }

    // 播放恢复，当前只在播放恢复时应用播放视图并通知观察者
    public void resume() {
        // Resuming is allowed only from PAUSED. A stopped or completed player is not restarted
        // here.
        if (mediaPlayer != null && isPaused()) {
            applySurface();
            mediaPlayer.start();
            state = State.STARTED;
            observers.onResumePlaying(mediaPlayer);
        }
    }

    /**
     * 是否暂停播放,需要在外面调用{@link #resume()}方法进行状态切换
     */
    public boolean isPaused() {
        // Reads only the state field, not the player, so a pause made directly on the MediaPlayer
        // is not seen.
        return State.PAUSED == state;
    }
    /**
     * 是否正在播放
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    // 监听音频焦点,获得和失去焦点时播放处理
    @Override
    public void onAudioFocusChange(int focusChange) {
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Tracks the focus actually held, so requestAudioFocus asks again after any loss,
                // including ducking.
                audioFocusGranted = true;
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                audioFocusGranted = false;
                break;
            default:
                break;
        }
        // Forwarded with the current player, which is null when none is prepared.
        observers.onAudioFocusChange(mediaPlayer, focusChange);
    }

    // 缓存进行监听
    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
        this.bufferPercent = percent;
    }

    // 播放完成
    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Only the state changes here. Observers such as the controller decide whether to release.
        state = State.PLAYBACKCOMPLETED;
        observers.onCompletion(mediaPlayer);
    }

    // 监听播放错误,状态机取消继续处理，处理结果在观察者完成
    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Returning true tells MediaPlayer the error was handled, so its completion listener is
        // not called after the error.
        state = State.ERROR;
        observers.onError(mediaPlayer, what, extra);
        return true;
    }

    // 监听播放信息
    @Override
    public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        observers.onInfo(mediaPlayer, what, extra);
        return false;
    }

    // 监听播放初始化完成，通知观察者
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starting is left to observers. The controller seeks or starts from its own onPrepared.
        state = State.PREPARED;
        observers.onPrepared(mediaPlayer);
    }

    // 监听播放器SeekComplete状态
    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        observers.onSeekComplete(mediaPlayer);
    }

    // 监听视频尺寸变化
    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        observers.onVideoSizeChanged(mediaPlayer, width, height);
    }

    /**
     * Runs the periodic progress loop on the handler's thread. The weak reference stops a pending
     * message from keeping a released engine alive.
     */
    static class PlayHandler extends Handler {
        // 弱引用持有播放引擎
        private WeakReference<PlayEngine> engineRef;

        public PlayHandler(PlayEngine engine) {
            engineRef = new WeakReference<PlayEngine>(engine);
        }

        // 接受message处理，并循环发送Message。
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The loop ends, returning before rescheduling, once the engine has been collected or
            // has no player.
            PlayEngine engine = engineRef.get();
            if (engine == null) {
                return;
            }

            MediaPlayer player = engine.mediaPlayer;
            if (player == null) {
                return;
            }

            switch (msg.what) {
                // 进度更新消息
                case 65536:
                    // Errors while reading position or duration are logged, and the loop still
                    // continues.
                    try {
                        int bufferPosition = engine.bufferPercent;
                        int position = player.getCurrentPosition();
                        int duration = player.getDuration();
                        engine.observers.onTimeChanged(position, duration, bufferPosition);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }
                    // Reschedules itself one second later, so observers get onTimeChanged about
                    // once per second while a player exists.
                    sendMessageDelayed(obtainMessage(65536), 1000);
                    break;
            }
        }
    }
}
