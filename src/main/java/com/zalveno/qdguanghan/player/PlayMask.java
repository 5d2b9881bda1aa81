/*
 * Builds the overlay children of the player mask and turns raw touches on it into taps and swipes.
 * buildChildren fills the child list in a fixed order and records the prompt header id in a static
 * field. dispatchTouchEvent keeps the finger's down position, feeds each move to handleSwipe and,
 * on a short tap, opens either the live channel list or the menu. A qualifying vertical swipe on a
 * live channel is debounced through updateTask and then switches the channel in
 * collectHiddenChildIds. Every touch event is still passed on to the base class.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.MotionEvent;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.qdguanghan.player.data.PlayInfoLiveChannel;
import com.zalveno.qdguanghan.player.ui.LoadingViewFull;
import com.zalveno.qdguanghan.player.ui.NumberKeyboardMask;
import com.zalveno.qdguanghan.player.ui.PlayerMenuView;
import com.zalveno.qdguanghan.player.ui.PromptHeader;
import com.zalveno.qdguanghan.player.ui.RecommendList;
import com.zalveno.qdguanghan.player.ui.SeekbarController;
import com.zalveno.qdguanghan.player.ui.VolumeController;
import com.zalveno.tvui.utils.UIUtils;
import com.zalveno.utils.LayoutUtils;

import java.util.List;

public class PlayMask extends PlayMaskBase {
    /**
     * Static, so it is shared by all masks: -1 until buildChildren runs, then the id of the most
     * recently built prompt header.
     */
    public static int promptHeaderId = -1;
    private PlayerMenuView menuView;
    private float downX;
    private float downY;
    /**
     * Written by handleSwipe and read later by the delayed updateTask, so it holds the direction
     * of the last qualifying swipe.
     */
    private boolean swipeUp = false;

    public static int getPromptHeaderId() {
        return promptHeaderId;
    }

    /**
     * Posted with a 300 ms delay by handleSwipe, which cancels any pending run before posting
     * again.
     */
    private Runnable updateTask = () -> collectHiddenChildIds();

    public PlayMask(Context context) {
        super(context);
    }

    @Override
    public void buildChildren(List<PlayMaskChildBase> children) {
        // Cleared first so that a rebuild does not keep children from an earlier build.
        children.clear();
        {
            PromptHeader promptHeader = new PromptHeader(getContext());
            promptHeaderId = promptHeader.getId();
            promptHeader.setPlayMask(this);
            children.add(promptHeader);
        }
        // Live masks get no loading view and no seek bar; window masks start the loading view with
        // true and fullscreen masks with false.
        if (getMaskType() != IPlayMask.MaskType.MASK_TYPE_LIVE) {
            LoadingViewFull loadingView = new LoadingViewFull(getContext());
            if (getMaskType() == IPlayMask.MaskType.MASK_TYPE_WINDOW) loadingView.onShownChanged(true);
            else if (getMaskType() == IPlayMask.MaskType.MASK_TYPE_FULLSCREEN) loadingView.onShownChanged(false);
            children.add(loadingView);
            // Posted so that show runs later from the message queue, after buildChildren has
            // returned the filled list.
            post(() -> show(loadingView.getId()));

            children.add(new SeekbarController(getContext()));
        }

        children.add(new VolumeController(getContext()));

        menuView = new PlayerMenuView(getContext());
        children.add(menuView);
        children.add(new RecommendList(getContext()));
        children.add(new NumberKeyboardMask(getContext()));
        NumberKeyboardMask.setEnableKey(true);
    }

    @Override
    public void onSeeking(MediaPlayer mp, int percent) {

    }

    // Horizontal swipes on the side thirds are consumed; a vertical swipe in the
    // middle third of a live channel schedules a channel change.
    private boolean handleSwipe(float x, float y) {
        if (null == playController) return false;

        boolean isSwipe = false;

        float diffX = x - downX;
        float diffY = y - downY;
        float absDiffX = Math.abs(diffX);
        float absDiffY = Math.abs(diffY);
        Context context = getContext();
        // Example: if dipToPx returns 36 here, a horizontal swipe needs more than 36 px of travel
        // and a vertical one more than 108 px, and each must also be longer than the movement on
        // the other axis.
        float v = UIUtils.dipToPx(context, 18.0F);
        float v2 = 3f * v;

        IPlayInfo info = playController.getPlayInfo();
        boolean isLiveInfo = info instanceof PlayInfoLiveChannel;
        int screenWidth = LayoutUtils.getScreenWidth(context);
        if (absDiffX > absDiffY && absDiffX > v) {
            // With screenWidth 1920 the thirds split at 640 and 1280 (integer division); a
            // horizontal swipe starting in the left or right third is only reported as a swipe,
            // and nothing more happens here.
            if (downX < screenWidth / 3 || (downX > 2 * screenWidth / 3)) {
                isSwipe = true;
            }
        } else if (absDiffX < absDiffY && absDiffY > v2) {
            if (isLiveInfo) {
                if (downX > screenWidth / 3 && downX < 2 * screenWidth / 3) {
                    isSwipe = true;

                    swipeUp = diffY < 0;
                    // MOVE events arrive many times per gesture, so removing the pending task
                    // before posting again makes the switch run once, 300 ms after the last
                    // qualifying move; diffY below 0 means the finger moved up.
                    removeCallbacks(updateTask);
                    postDelayed(updateTask, 300);
                }

            }
        }
        return isSwipe;
    }

    /**
     * Runs on the UI thread from updateTask: an up swipe moves to the previous entry and a down
     * swipe to the next, then the entry from getNextInfo is loaded and play(false) is called in
     * the load callback whatever its success flag.
     */
    final void collectHiddenChildIds() {
        IPlayInfo info = playController.getPlayInfo();
        if (info instanceof PlayInfoArrayBase) {
            PlayInfoArrayBase dataArray = (PlayInfoArrayBase) info;

            if (swipeUp) {
                dataArray.switchToPrev();
            } else {
                dataArray.switchToNext();
            }

            IPlayInfo nextInfo = dataArray.getNextInfo();
            if (null != nextInfo) {
                nextInfo.load((loadedInfo, success, errorType, message) -> playController.play(false), false);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float curX = event.getX();
        float curY = event.getY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = curX;
                downY = curY;
                break;

            case MotionEvent.ACTION_UP:
                // A release within this distance on both axes counts as a tap; anything further
                // was a swipe and skips the tap handling.
                int maxNormalCoordinate = UIUtils.dipToPx(getContext(), 18.0F);

                int diffX = (int) Math.abs(curX - downX);
                int diffY = (int) Math.abs(curY - downY);
                if (diffX > maxNormalCoordinate || diffY > maxNormalCoordinate)
                    return super.dispatchTouchEvent(event);

                int screenWidth = LayoutUtils.getScreenWidth(getContext());
                // Example with width 1920: a tap starting at x 500 opens the channel list if the
                // info is a hidden live channel and does nothing otherwise, while a tap at x 1500,
                // or any tap with no play controller, opens the menu if it is hidden.
                if (playController != null && downX < (2 * screenWidth) / 3) {
                    IPlayInfo info = playController.getPlayInfo();
                    if (info instanceof PlayInfoLiveChannel) {
                        PlayInfoLiveChannel channel = (PlayInfoLiveChannel) info;
                        if (!channel.isChannelListShown()) {
                            channel.showChannelList();
                        }
                    }
                } else {
                    if (!menuView.isShown()) {
                        show(menuView.getId());
                        menuView.showMenu();
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                handleSwipe(curX, curY);
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Null until buildChildren has run.
     */
    public PlayerMenuView getMenuView() {
        return this.menuView;
    }
}
