/*
 * Observer that writes every playback event to the log under a configurable tag and changes no
 * player state. Error and info codes are turned into MediaPlayer constant names where known and
 * logged as plain numbers otherwise. Both of those callbacks return false, so this observer never
 * claims an event as handled.
 */
package com.zalveno.playerbase;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.zalveno.playerbase.utils.Log;

/**
 * 播放日志观察类<br>
 * 将所有操作进行日志打印<br>
 */
public class PlayLogBase implements IPlayObserver {
    private String tag = "PlayLog";

    /**
     * 构造函数，用于设定日志TAG
     */
    public PlayLogBase(String tag) {
        // A null or empty tag keeps the default PlayLog.
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    @Override
    public void onTimeChanged(int position, int duration, int bufferPos) {
        // Called about once per second by the engine's progress loop with position and duration in
        // ms and the last buffering percentage.
        Log.d(tag, "onProgress position:" + position + ", duration:" + duration + ", buffer:" + bufferPos);
    }

    @Override
    public void onUrlChanged(String url) {
        Log.d(tag, "onSetDataSource:" + url);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Reads the size from the prepared player, so it needs a non-null player.
        Log.d(tag, "onPrepareComplete, width:" + mediaPlayer.getVideoWidth() + ", height:" + mediaPlayer.getVideoHeight());
    }

    @Override
    public void onSeeking(MediaPlayer mediaPlayer, int percent) {
        // The engine passes the seek target in ms here, so the logged value is that position
        // whatever the parameter name suggests.
        Log.d(tag, "onSeeking, position:" + percent);
    }

    @Override
    public void onPreparing(MediaPlayer mediaPlayer, boolean isPlaying) {
        // The value logged as retry is the isPlaying flag given to the engine's prepare.
        Log.d(tag, "onPreparing, retry:" + isPlaying);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // Any code outside the listed constants is logged as its number.
        String whatName = String.valueOf(what);
        switch (what) {
            case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                whatName = "MEDIA_ERROR_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                whatName = "MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK";
                break;
            case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                whatName = "MEDIA_ERROR_SERVER_DIED";
                break;
            case MediaPlayer.MEDIA_ERROR_IO:
                whatName = "MEDIA_ERROR_IO";
                break;
            case MediaPlayer.MEDIA_ERROR_MALFORMED:
                whatName = "MEDIA_ERROR_MALFORMED";
                break;
            case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                whatName = "MEDIA_ERROR_UNSUPPORTED";
                break;
            case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                whatName = "MEDIA_ERROR_TIMED_OUT";
                break;
            default:
                break;
        }
        Log.d(tag, "onError what:" + whatName + ", extra:" + extra);
        return false;
    }

    @Override
    public void onAudioFocusChange(MediaPlayer mediaPlayer, int focusChange) {
        // Other focus values are not logged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(tag, "onAudioFocusChange: AUDIOFOCUS_GAIN");
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(tag, "onAudioFocusChange: AUDIOFOCUS_LOSS");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(tag, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT");
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                Log.d(tag, "onAudioFocusChange: AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                break;
            default:
                break;
        }
    }

    @Override
    public void onStart(MediaPlayer mediaPlayer) {
        // Logged on each engine start() call. Resuming from pause logs onResumePlaying instead.
        Log.d(tag, "onStartPlaying");
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        Log.d(tag, "onSeekComplete");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Uses the same scheme as onError: listed constants by name, anything else as its number.
        String whatName = String.valueOf(what);
        switch (what) {
            case MediaPlayer.MEDIA_INFO_UNKNOWN:
                whatName = "MEDIA_INFO_UNKNOWN";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                whatName = "MEDIA_INFO_VIDEO_RENDERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                whatName = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                whatName = "MEDIA_INFO_BUFFERING_START";
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                whatName = "MEDIA_INFO_BUFFERING_END";
                break;
            case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
                whatName = "MEDIA_INFO_BAD_INTERLEAVING";
                break;
            case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
                whatName = "MEDIA_INFO_NOT_SEEKABLE";
                break;
            case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
                whatName = "MEDIA_INFO_METADATA_UPDATE";
                break;
            case MediaPlayer.MEDIA_INFO_UNSUPPORTED_SUBTITLE:
                whatName = "MEDIA_INFO_UNSUPPORTED_SUBTITLE";
                break;
            case MediaPlayer.MEDIA_INFO_SUBTITLE_TIMED_OUT:
                whatName = "MEDIA_INFO_SUBTITLE_TIMED_OUT";
                break;
            default:
                break;
        }
        Log.d(tag, "onInfo what:" + whatName + ", extra:" + extra);
        return false;
    }

    @Override
    public void onPausePlaying(MediaPlayer mediaPlayer) {
        Log.d(tag, "onPausePlaying");
    }

    @Override
    public void onResumePlaying(MediaPlayer mediaPlayer) {
        Log.d(tag, "onResumePlaying");
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Logged on natural completion only, because the engine's onError returns true and no
        // completion follows an error.
        Log.d(tag, "onCompletion");
    }

    @Override
    public void onStopPlaying() {
        // Logged when the engine releases its player.
        Log.d(tag, "onStopPlaying");
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mediaPlayer, int width, int height) {
        Log.d(tag, "onVideoSizeChanged, width:" + width + ", height:" + height);
    }
}
