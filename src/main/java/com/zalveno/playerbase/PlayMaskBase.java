/*
 * Hosts the overlay views shown over a player and routes key presses to them. createView must run
 * first: it stores the controller and registers this mask as an observer. It then either rebuilds
 * the common children through buildChildren or swaps the particular children supplied by
 * fillChildren for a PlayInfoBase. Each new child is added as a view, linked to this mask and the
 * controller, and registered as an observer; release drops those registrations.
 * handleKeyDownForHide and handleKeyDownForShow poll the children in two passes, then hide
 * children whose onBackPressed() is false and show the chosen ones by view id.
 */
package com.zalveno.playerbase;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放状态管理器 用来根据播放器的状态进行相应的显示处理
 */


public abstract class PlayMaskBase extends ViewAnimatorEx implements IPlayMask, IPlayObserver {
    //播放控制器
    protected IPlayController playController = null;
    /**
     * Replaced as a whole only when createView gets creation data that is not a PlayInfoBase.
     */
    private List<PlayMaskChildBase> maskChildrenCommon = new ArrayList<>();  //通用控件集合
    /**
     * Persistent entries are neither removed nor destroyed on a swap, but they leave this list
     * unless fillChildren puts them back.
     */
    private List<PlayMaskChildBase> maskChildrenParticular = new ArrayList<>();  //特殊控件集合
    /**
     * Pushed to every listed child by setMaskType.
     */
    private MaskType maskType = MaskType.MASK_TYPE_FULLSCREEN;  //默认全屏模式

    public PlayMaskBase(Context context) {
        super(context);
    }

    /**
     * Passes to hide() the ids of each mask child whose onBackPressed() returns false, in child
     * order; other views are skipped, and hide() is not called when no id was collected.
     */
    private void collectHiddenChildIds() {
        List<Integer> hiddenChildIds = new ArrayList();
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            View child = this.getChildAt(i);
            if ((child instanceof IPlayMaskChild) && !((IPlayMaskChild) child).onBackPressed()) {
                hiddenChildIds.add(child.getId());
            }
        }
        if (!hiddenChildIds.isEmpty()) {
            this.hide(toIds(hiddenChildIds));
        }
    }

    /**
     * Unboxes in list order for hide() and show(); an empty list yields a zero-length array.
     */
    private static int[] toIds(List<Integer> idList) {
        int[] ids = new int[idList.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = idList.get(i);
        }
        return ids;
    }

    /**
     * createView calls this after unregistering, removing and destroying the previous common
     * children, then adds, links and registers every entry in the list.
     */
    public abstract void buildChildren(List<PlayMaskChildBase> maskChildren);

    /**
     * With a null playInfo the list stays empty, because createView clears it just before this
     * call.
     */
    public void fillChildren(List<PlayMaskChildBase> maskChildren, PlayInfoBase playInfo) {
        if (playInfo != null) {
            playInfo.setPlayMasks(maskChildren);
        }
    }

    @Override
    public View createView(IPlayController playController, Object creationData) {
        this.playController = playController;
        this.playController.addPlayObserver(this);
        // A PlayInfoBase swaps only the particular children; any other value, null included,
        // rebuilds the common ones.
        if (creationData instanceof PlayInfoBase) {
            // 只是用来替换掉特别的组件
            for (PlayMaskChildBase maskChild : maskChildrenParticular) {
                // Persistent children stay registered and in the layout across the swap.
                if (!maskChild.isPersistent()) {
                    this.playController.removePlayObserver(maskChild);
                    removeView(maskChild);
                    maskChild.destroy();
                }
            }

            maskChildrenParticular.clear();
            fillChildren(maskChildrenParticular, (PlayInfoBase) creationData);

            for (PlayMaskChildBase maskChild : maskChildrenParticular) {
                // A persistent child that already has a mask is still attached from an earlier
                // call and is not added twice; one whose getPlayMask() is null is added like any
                // other.
                if ((!maskChild.isPersistent() || (maskChild.getPlayMask() == null))) {
                    this.addChildView(maskChild, maskChild.getMaskGravity(), maskChild.getMaskAnimDirection(), 0);
                    maskChild.setPlayMask(this);
                    maskChild.setPlayController(this.playController);
                    this.playController.addPlayObserver(maskChild);
                }
            }
        } else {
            // 删除原先的通用组件
            for (PlayMaskChildBase maskChild : maskChildrenCommon) {
                // destroy() also cancels the child's pending hide timer.
                this.playController.removePlayObserver(maskChild);
                removeView(maskChild);
                maskChild.destroy();
            }

            buildChildren(maskChildrenCommon);

            for (PlayMaskChildBase maskChild : maskChildrenCommon) {
                // Each child is added and linked before it is registered, so it gets no player
                // callbacks before it has its mask and controller.
                this.addChildView(maskChild, maskChild.getMaskGravity(), maskChild.getMaskAnimDirection());
                maskChild.setPlayMask(this);
                maskChild.setPlayController(this.playController);
                this.playController.addPlayObserver(maskChild);
            }
        }
        return this;
    }


    /**
     * These IPlayObserver callbacks do nothing; subclasses override what they need. PlayObservers
     * ignores the false returned by onError and onInfo.
     */
    @Override
    public void onTimeChanged(int current, int duration, int percent) {
    }

    @Override
    public void onPrepared(final MediaPlayer mp) {
    }

    @Override
    public void onSeeking(final MediaPlayer mp, int percent) {
    }

    @Override
    public void onPreparing(final MediaPlayer player, boolean playing) {
    }

    @Override
    public void onUrlChanged(String url) {
    }

    @Override
    public boolean onError(final MediaPlayer mp, final int what, final int extra) {
        return false;
    }

    @Override
    public void onSeekComplete(final MediaPlayer mp) {
    }

    @Override
    public void onAudioFocusChange(MediaPlayer mp, int sec) {
    }

    @Override
    public boolean onInfo(final MediaPlayer mp, final int what, final int extra) {
        return false;
    }

    /**
     * 按键事件
     */
    public boolean handleKeyDownForHide(KeyEvent event) {
        // First pass, visible mask children only: a child that can hide and returns true from
        // onKeyUp2 ends the call with false at once; onKeyUp2 is not asked of a child whose
        // canHide() is false. A true onKeyLongPress marks the key as claimed.
        boolean claimed = false;
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            View child = this.getChildAt(i);
            if ((child.getVisibility() == View.VISIBLE) && (child instanceof IPlayMaskChild)) {
                IPlayMaskChild maskChild = (IPlayMaskChild) child;
                if (maskChild.canHide() && maskChild.onKeyUp2(event)) {
                    return false;
                }
                if (maskChild.onKeyLongPress(event)) {
                    claimed = true;
                }
            }
        }
        // A claimed key skips the second pass and counts as handled only for back, D-pad center,
        // Enter and gamepad A; a claimed D-pad left returns false.
        if (claimed) {
            int keyCode = event.getKeyCode();
            return (KeyEvent.KEYCODE_BACK == keyCode)
                    || (KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                    || (KeyEvent.KEYCODE_ENTER == keyCode)
                    || (KeyEvent.KEYCODE_BUTTON_A == keyCode);
        }
        // Second pass, all mask children whether visible or not: onBackPressed() and onKeyDown2()
        // both true queues the id, or returns false at once if canHide() is false; a child that
        // cannot hide is also queued when onKeyLongPress() is true.
        List<Integer> hiddenChildIds = new ArrayList<Integer>();
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            View child = this.getChildAt(i);
            if (child instanceof IPlayMaskChild) {
                IPlayMaskChild maskChild = (IPlayMaskChild) child;
                if (maskChild.onBackPressed() && maskChild.onKeyDown2(event)) {
                    if (!maskChild.canHide()) {
                        return false;
                    }
                    hiddenChildIds.add(child.getId());
                } else if (!maskChild.canHide() && maskChild.onKeyLongPress(event)) {
                    hiddenChildIds.add(child.getId());
                }
            }
        }
        // hide() runs before show(), so an id in both sets, possible through the onKeyLongPress
        // branch, gets show() last.
        if (!hiddenChildIds.isEmpty()) {
            collectHiddenChildIds();
            show(toIds(hiddenChildIds));
            return true;
        }
        return false;
    }

    /**
     * Same two-pass shape and key-code test as handleKeyDownForHide, but every visible child gets
     * onKeyUp2 with no early exit and canHide() is never consulted.
     */
    public boolean handleKeyDownForShow(KeyEvent event) {
        List<Integer> shownChildIds = new ArrayList<Integer>();
        boolean claimed = false;
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            View child = this.getChildAt(i);
            if ((child.getVisibility() == View.VISIBLE) && (child instanceof IPlayMaskChild)) {
                IPlayMaskChild maskChild = (IPlayMaskChild) child;
                if (maskChild.onKeyUp2(event)) {
                    claimed = true;
                }
            }
        }
        if (claimed) {
            int keyCode = event.getKeyCode();
            return (KeyEvent.KEYCODE_BACK == keyCode)
                    || (KeyEvent.KEYCODE_DPAD_CENTER == keyCode)
                    || (KeyEvent.KEYCODE_ENTER == keyCode)
                    || (KeyEvent.KEYCODE_BUTTON_A == keyCode);
        }

        // onKeyDown2 is asked only of children whose onBackPressed() is true; PlayMaskChildBase
        // answers isShown() from attach and detach, not from visibility.
        for (int i = 0, n = this.getChildCount(); i < n; i++) {
            View child = this.getChildAt(i);
            if (child instanceof IPlayMaskChild) {
                IPlayMaskChild maskChild = (IPlayMaskChild) child;
                if (maskChild.onBackPressed()) {
                    if (maskChild.onKeyDown2(event)) {
                        if (!maskChild.isShown()) {
                            shownChildIds.add(child.getId());
                        }
                    }
                }
            }
        }
        if (!shownChildIds.isEmpty()) {
            collectHiddenChildIds();
            show(toIds(shownChildIds));
            return true;
        }
        return false;
    }


    @Override
    public void onStart(final MediaPlayer mp) {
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
    }

    /**
     * Returns the live list, not a copy, so changes made through it reach createView, setMaskType
     * and release; the same holds for the particular list.
     */
    public List<PlayMaskChildBase> getMaskChildrenCommon() {
        return maskChildrenCommon;
    }

    public List<PlayMaskChildBase> getMaskChildrenParticular() {
        return maskChildrenParticular;
    }

    @Override
    public MaskType getMaskType(){
        return this.maskType;
    }

    @Override
    public void onStopPlaying() {
    }

    /**
     * Must follow createView: playController is null until then, and the last call would throw
     * NullPointerException. Children are unregistered and destroyed but stay in the layout.
     */
    public void release() {
        for (PlayMaskChildBase maskChild : maskChildrenParticular) {
            playController.removePlayObserver(maskChild);
            maskChild.destroy();
        }
        maskChildrenParticular.clear();
        for (PlayMaskChildBase maskChild : maskChildrenCommon) {
            playController.removePlayObserver(maskChild);
            maskChild.destroy();
        }
        maskChildrenCommon.clear();
        playController.removePlayObserver(this);
    }

    /**
     * 改变节目规格，更改全屏和半屏
     * @param maskType
     *            规格类型
     */
    public void setMaskType(MaskType maskType) {
        // Children get the type before the field changes; a child added later keeps its own
        // fullscreen default until the next call.
        for (PlayMaskChildBase maskChild : maskChildrenCommon) {
            maskChild.setMaskType(maskType);
        }

        for (PlayMaskChildBase maskChild : maskChildrenParticular) {
            maskChild.setMaskType(maskType);
        }
        this.maskType = maskType;
    }

}
