/*
 * Plays video into a TextureView and can take over a playback controller and a SurfaceTexture
 * already held globally by PlayViewBase, so a stream that is already running continues full
 * screen. onCreate notes whether a global texture exists, and setupSurfaceView attaches it; when
 * there is none, onSurfaceTextureAvailable wraps the new texture in a Surface and starts playback
 * through the inherited playIntent. The activity is its own play observer, with every callback
 * empty except onCompletion, which finishes it. The parent's observer, its mask hooks and its
 * stop-on-exit are replaced.
 */
package com.zalveno.qdguanghan.player;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.zalveno.appbase.utils.Log;
import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.utils.TongJi;

@SuppressLint("NewApi")
public class ZalvenoPlayerActivityV2 extends ZalvenoPlayerActivity implements TextureView.SurfaceTextureListener, IPlayObserver {

    private FrameLayout rootView;
    private TextureView surfaceView;
    /**
     * True when a shared texture existed at onCreate; then no new Surface is made, and playIntent
     * resumes the running stream and replays start events to the mask.
     */
    private boolean hasGlobalSurface = false;

    /**
     * Detaches the texture view and finishes; unlike the parent, it neither stops the controller
     * nor reports backFromLive.
     */
    @Override
    protected void exitPlayer() {
        rootView.removeView(surfaceView);
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onTimeChanged(int currentTime, int totalTime, int bufferTime) {

    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onSeeking(MediaPlayer mp, int percent) {

    }

    @Override
    public void onPreparing(MediaPlayer mp, boolean isPlaying) {

    }

    @Override
    public void onUrlChanged(String url) {

    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false leaves error handling entirely to the other observers and the base
        // class.
        return false;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
    }

    @Override
    public void onAudioFocusChange(MediaPlayer mp, int currentTime) {

    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void playIntent(Intent intent) {
        // Observes the controller so that onCompletion finishes the activity. The observer is removed
        // in onStop.
        getPlayController().addPlayObserver(this);

        IPlayInfo info = getPlayController().getPlayInfo();
        // The mask is built against whichever controller getPlayController returns, which may be
        // the global one.
        getPlayMask().createView(getPlayController(), info);
        if (hasGlobalSurface) {
            // The small player's turnScreenOff released the engine: the stream goes on from here.
            getPlayController().play(true);
            for (PlayMaskChildBase child : getPlayMask().getMaskChildrenCommon()) {
                // The mask children get a null player, so they switch to the playing state without
                // any real engine events.
                child.onPreparing(null, false);
                child.onPrepared(null);
                child.onStart(null);
            }
            for (PlayMaskChildBase child : getPlayMask().getMaskChildrenParticular()) {
                child.onPreparing(null, false);
                child.onPrepared(null);
                child.onStart(null);
            }
        }
    }

    @Override
    public void onStart(MediaPlayer mp) {

    }

    @Override
    public void onStopPlaying() {

    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

    }

    @Override
    public void onPausePlaying(MediaPlayer mp) {
    }

    @Override
    public void onResumePlaying(MediaPlayer mp) {
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // The isFinishing check keeps a repeated completion from calling finish twice.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked before any surface callback, so onSurfaceTextureAvailable already knows which
        // path to take.
        if (PlayViewV2.getGlobalSurfaceTexture() != null) {
            hasGlobalSurface = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        TongJi.onPause(this, "DuoleboPlayerActivityV2");
        // Suspends the controller after the parent's pause.
        getPlayController().suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TongJi.onResume(this, "DuoleboPlayerActivityV2");
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in playIntent.
        getPlayController().removePlayObserver(this);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                          int height) {
        Log.d("DuoleboPlayerActivityV2", "onSurfaceTextureAvailable");
        if (!hasGlobalSurface) {
            Surface realSurface = new Surface(surface);
            getPlayController().setSurface(realSurface);
            // Calls the inherited playIntent directly, not this class's override, so on this path
            // the observer registration and the replay of mask events do not run.
            super.playIntent(getIntent());
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the texture, so a shared texture can
        // stay alive after this view goes away.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                            int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player_v2;
    }

    @Override
    protected boolean shouldFinishOnUserLeave() {
        return false;
    }

    @Override
    public IPlayController getPlayController() {
        // Every inherited call, including the dialogs, onPause and the error handling, goes to the
        // global controller when one exists.
        if (PlayViewBase.getGlobalPlayController() != null) {
            return PlayViewBase.getGlobalPlayController();
        }
        return super.getPlayController();
    }

    @SuppressLint("NewApi")
    @Override
    protected void setupSurfaceView() {
        rootView = (FrameLayout) findViewById(R.id.root);
        surfaceView = (TextureView) findViewById(R.id.surfaceView);
        // TextureView.setSurfaceTexture needs API 16. Below that only an error is logged and no
        // listener is set, so onSurfaceTextureAvailable never fires.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            com.zalveno.appbase.utils.Log
                    .e("DuoleboPlayerActivityV2",
                            "Minimum Version to support TextureView is JELLY BEAN("
                                    + Build.VERSION_CODES.JELLY_BEAN
                                    + "). Current is " + Build.VERSION.SDK_INT);
        } else {
            surfaceView.setSurfaceTextureListener(this);
            if (PlayViewBase.getGlobalSurfaceTexture() != null) {
                // Reattaching the existing texture shows the running stream without creating a new
                // Surface.
                surfaceView.setSurfaceTexture(PlayViewBase
                        .getGlobalSurfaceTexture());
            }
        }
    }

    /**
     * Empty, so the parent's playObserver is never added, and its statistics, history saving and
     * pause-dialog dismissal do not run here.
     */
    @Override
    protected void initMaskView() {
    }

    /**
     * Empty to match initMaskView, since there is no parent observer to remove.
     */
    @Override
    protected void releaseMask() {
    }
}
