/*
 * Places one player view over an anchor view using FrameLayout margins, and moves it between
 * small, paused, floating, full-screen and idle layouts as the anchor scrolls or lays out. Layout
 * and scroll callbacks on the anchor compare its current on-screen rectangle with the rectangle
 * stored at attach time. When the anchor leaves that spot, scrollStage decides the next state.
 * Playback progress, duration, buffering, status and the screen state are published through
 * LiveData fields. Call attachToAnchor once a player view exists. Moving to IDLE releases the
 * player and clears playView, so attachToAnchor then throws until a new view is supplied.
 */
package com.zalveno.qdguanghan.player;

import android.arch.lifecycle.MutableLiveData;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.zalveno.playerbase.IPlayObserver;
import com.zalveno.playerbase.PlayViewBase;

public class VideoViewManager {
    /** 小屏，小窗播放*/
    private PlayViewBase playView;
    /** 锚点View*/
    private View anchorView;
    /** 背后的父控件*/
    private ViewGroup parentGroup;
    /** player容器*/
    private FrameLayout container;
    /** 放在最上层，用来遮挡*/
    private View overlayView;

    /** 播放进度*/
    MutableLiveData<Integer> progress = new MutableLiveData<>();
    /** 视频总长度*/
    MutableLiveData<Integer> duration = new MutableLiveData<>();
    /** 缓冲进度*/
    MutableLiveData<Integer> bufferProgress = new MutableLiveData<>();
    /** 播放状态*/
    MutableLiveData<Integer> playStatus = new MutableLiveData<>();
    /** 当前播放场景，是小窗，全屏等等*/
    MutableLiveData<ScreenState> screenState = new MutableLiveData<>();
    /** 锚点View在屏幕上的区域，用来判断小屏区域是否仍然可见*/
    private Rect screenRect = new Rect();
    /**
     * Chooses the state to enter once the small window no longer fits on screen: CLOSE goes to
     * IDLE, PAUSE to SMALL_PAUSE, FLOATING to FLOATING.
     */
    private ScrollStage scrollStage = ScrollStage.CLOSE;
    /** 小屏的aera  用来判断位移*/
    private Rect smallRect = new Rect();
    /** 小屏滑出后，浮窗的area*/
    private Rect floatRect = new Rect();
    /** 全屏的area*/
    private Rect fullRect = new Rect();

    /**
     * Scrolling moves the anchor without a layout pass, so this feeds the anchor's current bounds
     * into the layout listener. smallRect is passed as the old bounds, which that listener does
     * not read.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            layoutListener.onLayoutChange(anchorView, anchorView.getLeft(), anchorView.getTop(), anchorView.getRight(), anchorView.getBottom(), smallRect.left, smallRect.top, smallRect.right, smallRect.bottom);
        }
    };
    /**
     * Only the width and height taken from the new bounds, plus the view's live screen location,
     * drive the decision.
     */
    private final View.OnLayoutChangeListener layoutListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if(screenState.getValue() == ScreenState.FULL){
                return;
            }

            if(screenState.getValue() == ScreenState.IDLE){
                return;
            }

            // If the small rectangle was never measured, it is built here once the anchor has a
            // positive width.
            if(screenState.getValue() == ScreenState.SMALL && smallRect.isEmpty()){
                if(right - left > 0){
                    attachToAnchor(anchorView);
                }
                return;
            }

            // Example: smallRect is (0,100,400,325). After a 50 px scroll up, screenRect is
            // (0,50,400,275), which no longer contains smallRect, so the scrollStage rules apply.
            // Scrolling back to the exact spot restores SMALL.
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            screenRect.set(location[0], location[1], location[0] + right - left, location[1] + bottom - top);
            if(screenRect.contains(smallRect)){
                switchScreenState(ScreenState.SMALL);
            }else if(screenState.getValue() != ScreenState.SMALL){
                return;
            }else{
                if(scrollStage == ScrollStage.CLOSE){
                    //滑出去了
                    switchScreenState(ScreenState.IDLE);
                }else if(scrollStage == ScrollStage.PAUSE){
                    //暂停播放
                    switchScreenState(ScreenState.SMALL_PAUSE);
                }else if(scrollStage == ScrollStage.FLOATING){
                    //显示浮窗
                    switchScreenState(ScreenState.FLOATING);
                }

            }

        }
    };


    /**
     * Does nothing when there is no anchor.
     */
    private void attachListeners() {
        if(anchorView == null)return;
        anchorView.addOnLayoutChangeListener(layoutListener);
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        // ViewTreeObserver throws IllegalStateException once it is no longer alive, so the failure
        // is caught and printed.
        try{
            observer.addOnScrollChangedListener(scrollListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void detachListeners(){
        if(anchorView == null)return;
        anchorView.removeOnLayoutChangeListener(layoutListener);
        ViewTreeObserver observer = anchorView.getViewTreeObserver();
        try{
            observer.removeOnScrollChangedListener(scrollListener);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets every progress LiveData to 0. setValue must run on the main thread.
     */
    private void release(){
        playView.getPlayController().release();
        container.removeView(playView);
        progress.setValue(0);
        duration.setValue(0);
        bufferProgress.setValue(0);
        playStatus.setValue(0);
    }

    /**
     * Publishes the playback position on every time tick, and resets progress and publishes the
     * total duration once prepared. Every other callback ignores its event.
     */
    private IPlayObserver playObserver = new IPlayObserver() {
        @Override
        public void onUrlChanged(String url) {

        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return false;
        }

        @Override
        public void onSeekComplete(MediaPlayer mp) {

        }

        @Override
        public void onAudioFocusChange(MediaPlayer mp, int position) {

        }

        @Override
        public void onPreparing(MediaPlayer mp, boolean isPlaying) {

        }

        @Override
        public void onTimeChanged(int curPos, int duration, int playPercent) {
            progress.setValue(curPos);
        }

        @Override
        public void onSeeking(MediaPlayer mp, int percent) {

        }

        @Override
        public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

        }

        @Override
        public void onStart(MediaPlayer mp) {

        }

        @Override
        public void onStopPlaying() {

        }

        @Override
        public void onPausePlaying(MediaPlayer mp) {

        }

        @Override
        public void onResumePlaying(MediaPlayer mp) {

        }

        @Override
        public void onCompletion(MediaPlayer mp) {

        }

        @Override
        public void onPrepared(MediaPlayer mp) {
            progress.setValue(0);
            duration.setValue(mp.getDuration());
        }

    };




    /**
     * Throws if view is null, or if no player view has been set.
     */
    public void attachToAnchor(View view){
        if(view == null)throw new IllegalArgumentException("无效的view！");
        if(playView == null)throw new IllegalStateException("请先attach播放窗！");
        // Listeners move from the old anchor to the new one, so callbacks come only from the
        // current anchor.
        detachListeners();
        anchorView = view;
        attachListeners();
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // This cast requires playView to sit in a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) playView.getLayoutParams();
        lp.leftMargin = location[0];
        lp.topMargin = location[1];
        lp.width = anchorView.getMeasuredWidth();
        lp.height = anchorView.getMeasuredHeight();
        playView.setLayoutParams(lp);
        smallRect.set(lp.leftMargin, lp.topMargin, lp.leftMargin + lp.width, lp.topMargin + lp.height);
        // The floating box is half-size, at the top right with a 16 px margin. Example: fullRect
        // width 1920 and a 640x360 anchor give (1584,16,1904,196), which is 320x180.
        floatRect.set(fullRect.width() - lp.width / 2 - 16, 16, fullRect.width() - 16, lp.height / 2 + 16);
        screenState.setValue(ScreenState.SMALL);
    }


    public void switchScreenState(ScreenState state){
        // Asking for the current state again does nothing.
        if(screenState.getValue() == state)return;
        FrameLayout.LayoutParams lp;
        if(state == ScreenState.FULL){
            // Full screen hides the overlay and stops listening, so scrolling cannot move the
            // player.
            overlayView.setVisibility(View.GONE);
            detachListeners();
            lp = (FrameLayout.LayoutParams) playView.getLayoutParams();
            lp.leftMargin = 0;
            lp.topMargin = 0;
            lp.width = fullRect.width();
            lp.height = fullRect.height();
            playView.setLayoutParams(lp);
        }else if(state == ScreenState.SMALL){
            // Leaving SMALL_PAUSE restarts playback and shows the hidden container again.
            if(screenState.getValue() == ScreenState.SMALL_PAUSE){
                if(playView != null){
                    playView.resumePlayback();
                }
                container.setVisibility(View.VISIBLE);
            }

            overlayView.setVisibility(View.VISIBLE);
            // In SMALL the overlay must be drawn above the container. In FLOATING the container
            // goes on top instead.
            if(parentGroup.indexOfChild(overlayView) < parentGroup.indexOfChild(container)){
                overlayView.bringToFront();
            }

            // Removing before adding keeps each listener registered only once.
            detachListeners();
            attachListeners();
            lp = (FrameLayout.LayoutParams) playView.getLayoutParams();
            lp.leftMargin = smallRect.left;
            lp.topMargin = smallRect.top;
            lp.width = smallRect.width();
            lp.height = smallRect.height();
            playView.setLayoutParams(lp);
        }else if(state == ScreenState.FLOATING){
            overlayView.setVisibility(View.VISIBLE);
            if(parentGroup.indexOfChild(overlayView) > parentGroup.indexOfChild(container)){
                container.bringToFront();
            }
            detachListeners();
            attachListeners();
            lp = (FrameLayout.LayoutParams) playView.getLayoutParams();
            lp.leftMargin = floatRect.left;
            lp.topMargin = floatRect.top;
            lp.width = floatRect.width();
            lp.height = floatRect.height();
            playView.setLayoutParams(lp);
        }else if(state == ScreenState.SMALL_PAUSE){
            // Listeners stay attached, so scrolling the anchor back into place can return to
            // SMALL.
            if(playView != null){
                playView.getPlayController().pause();
            }
            // Only the container is hidden here, and screenState is updated before the method
            // returns.
            container.setVisibility(View.INVISIBLE);
            screenState.setValue(state);
            return;
        }else{
            detachListeners();
            release();
            container.removeAllViews();
            playView = null;
            screenState.setValue(state);
            return;
        }

        screenState.setValue(state);
    }

    /**
     * The layouts the player view can take; IDLE means no player is attached.
     */
    public enum ScreenState{
        IDLE,SMALL,SMALL_PAUSE,FLOATING,FULL
    }

    /**
     * Policy values for a small window that has scrolled off its anchor.
     */
    public enum ScrollStage{
        CLOSE,PAUSE,FLOATING
    }

}
