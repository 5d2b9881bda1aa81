/*
 * The view creates its embedded mask lazily and keeps that one mask; the mask copies the latest
 * position and duration into the outer view, which playNext and playPrevious use to work out seek
 * targets. The mask's still image child is shown when the mask is built and again after playback
 * stops, and hidden when playback starts; its picture is fetched through setStillImageUrl. A play
 * observer stays registered while the view is attached to a window and logs a start event on
 * prepare and an end event on stop. Texture view use is also turned off when a system property
 * holds a certain substring.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;

import com.android.volley.VolleyError;
import com.zalveno.appbase.app.AppManager;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.playerbase.PlayObserverAdapter;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.player.ui.LoadingView;
import com.zalveno.tvui.volley.ForceCachedImageLoader;
import com.zalveno.tvui.volley.ImageReq;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

import java.util.List;

/**
 * Player view that supplies an embedded mask (loading view and still image), reports playback
 * to the statistics service, and jumps between five equal parts of the media.
 */
public class PlayView extends PlayViewBase {
    /**
     * Number of equal parts that playNext and playPrevious divide the duration into.
     */
    private final int segmentCount = 5;
    private PlayMaskEmbeded playMask2 = null;
    /**
     * Last duration and position from the mask's onTimeChanged, in the units it reports; both
     * return to 0 when preparing starts without playback, which turns the segment jumps off until
     * new times arrive.
     */
    private int duration = 0;
    private int position = 0;

    public PlayView(Context context) {
        super(context);
    }

    public PlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public PlayMaskBase createPlayMask() {
        // Created only on the first call, so later calls return the same mask, and
        // setStillImageUrl relies on that for its cast.
        if(null == playMask2) {
            playMask2 = new PlayMaskEmbeded(getContext());
        }
        return playMask2;
    }

    @Override
    public boolean onError(ErrorType errorType, int i, String s) {
        return false;
    }

    @Override
    public boolean onPlaybackComplete() {
        return false;
    }

    @Override
    public boolean supportsTextureView() {
        // Texture view support needs both the base class's approval and a chip property that is
        // empty or lacks the substring tested here.
        if(!super.supportsTextureView()) return false;
        String cpuName = AppManager.getSystemProperty("ro.yunos.product.chip");
        return TextUtils.isEmpty(cpuName) || cpuName.indexOf("amlogic") < 0;
    }

    public class PlayMaskEmbeded extends PlayMaskBase {
        PlayView playView;

        /**
         * Left empty, so mask type changes passed in have no effect on this mask.
         */
        @Override
        public void setMaskType(IPlayMask.MaskType maskType) {
            
        }

        @Override
        public void onTimeChanged(int i, int j, int k) {
            super.onTimeChanged(i, j, k);
            // The first argument is stored as the position and the second as the duration; the
            // third only goes to the base class.
            playView.duration = j;
            playView.position = i;
        }

        @Override
        public void buildChildren(List<PlayMaskChildBase> children) {
            // Unlike PlayMask, the list is not cleared here; the loading view goes in first and
            // the still image second, and the still image becomes visible once the posted call
            // runs.
            children.add(leadingChild);
            children.add(stillImage);
            post(() -> show(stillImage.getId()));
        }

        @Override
        public void onSeeking(MediaPlayer mediaPlayer, int i) {
        }

        @Override
        public void onPreparing(MediaPlayer player, boolean isPlaying) {
            super.onPreparing(player, isPlaying);

            // Only a preparation without active playback clears the times, so a preparation during
            // playback keeps the last values.
            if(!isPlaying) {
                playView.duration = 0;
                playView.position = 0;
            }
        }

        private StillPlayImage stillImage;
        private PlayMaskChildBase leadingChild;

        public void setStillImage(String url){
            stillImage.setImageUrl(url);
        }

        protected PlayMaskEmbeded(Context context) {
            super(context);
            // Keeps the outer view so that time callbacks can write its duration and position; the
            // still image and loading view are created here, once per mask.
            playView = PlayView.this;
            stillImage = new StillPlayImage(context);
            leadingChild = new LoadingView(context);
        }
    }


    public class StillPlayImage extends PlayMaskChildBase{

        /**
         * These three handlers return false, so back and key events are not handled by this child.
         */
        @Override
        public boolean onBackPressed() {
            return false;
        }

        @Override
        public boolean onKeyDown2(KeyEvent event) {
            return false;
        }

        @Override
        public boolean onKeyUp2(KeyEvent event) {
            return false;
        }

        @Override
        public void onStart(MediaPlayer mp) {
            super.onStart(mp);
            // The still image is hidden once playback starts, and onStopPlaying shows it again.
            getPlayMask().hide(getId());
        }

        @Override
        public void onHide() {

        }

        @Override
        public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
            return ViewAnimatorEx.AnimationDirection.CENTER;
        }

        @Override
        public void onShow() {

        }

        @Override
        public void destroy() {
            super.destroy();
        }

        @Override
        public int getMaskGravity() {
            return Gravity.CENTER;
        }

        @Override
        public void onStopPlaying() {
            super.onStopPlaying();
            getPlayMask().show(getId());
        }

        public void setImageUrl(String url){
            // An empty or null url leaves the current background as it is; load errors and
            // responses without a drawable change nothing either.
            if(TextUtils.isEmpty(url)) return;
            ForceCachedImageLoader.ImageListener imageListener = new ForceCachedImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {

                }

                @Override
                public void onResponse(ForceCachedImageLoader.ImageContainer imageContainer, boolean b) {
                    BitmapDrawable drawable = imageContainer.getDrawable();
                    if(null != drawable) {
                        setBackgroundDrawable(drawable);
                    }
                }
            };
            ImageReq.load(getContext(), url, imageListener);
        }

        protected StillPlayImage(Context context) {
            super(context);
        }
    }

    // Reports playback start and end to the statistics service
    private IPlayObserver playObserver = new PlayObserverAdapter() {
        @Override
        public void onPrepared(MediaPlayer mediaPlayer) {
            super.onPrepared(mediaPlayer);
            if(null != getPlayController()) {
                IPlayInfo info = getPlayController().getPlayInfo();
                if(null != info) {
                    // Both events use the name playVideo with the current item's subtitle and id,
                    // and each is skipped when there is no controller or no play info at that
                    // moment.
                    TongJi.onEventStart(getContext(), "playVideo", info.getSubtitle(), info.getId());
                }
            }
        }

        @Override
        public void onStopPlaying() {
            super.onStopPlaying();

            if(null != getPlayController()) {
                IPlayInfo info = getPlayController().getPlayInfo();
                if(null != info) {
                    TongJi.onEventEnd(getContext(), "playVideo", info.getSubtitle(), info.getId());
                }
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so statistics are reported only while
        // the view is in a window.
        getPlayController().addPlayObserver(playObserver);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getPlayController().removePlayObserver(playObserver);
    }

    // Jumps forward to the start of the next of five equal segments of the duration
    public void playNext(){
        if(duration == 0) return;
        // Example: a duration of 100000 gives segments of 20000; position 37000 is segment 1, so
        // the seek goes to 40000; from segment 4 the seek goes to 100000, and at a position equal
        // to the duration (segment 5) nothing happens.
        int seg = position/(duration/segmentCount);
        if(seg < segmentCount) {
            getPlayController().seekTo((seg+1)*(duration/segmentCount));
        }
    }

    // Jumps back to the start of the previous of five equal segments of the duration
    public void playPrevious(){
        if(duration == 0) return;
        // Example: with segments of 20000, position 37000 is segment 1 and seeks to 0, the start
        // of the segment before the current one; positions below 20000 are segment 0 and do not
        // seek.
        int seg = position/(duration/segmentCount);
        if(seg > 0) {
            getPlayController().seekTo((seg-1)*(duration/segmentCount));
        }
    }

    public void setStillImageUrl(String url){
        // createPlayMask returns a PlayMaskEmbeded; the mask exists once attachToActivity has run.
        PlayMaskEmbeded  embeded = (PlayMaskEmbeded)getPlayMask();
        embeded.setStillImage(url);
    }
}
