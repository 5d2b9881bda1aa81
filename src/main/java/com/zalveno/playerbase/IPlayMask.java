/*
 * Contract for the overlay laid over the video. createView builds it against a controller, first
 * with null for the common children and then once per play info for that info's own children. show
 * and hide take child ids. Children are play observers too, and they also receive key events and
 * show or hide calls.
 */
package com.zalveno.playerbase;

import android.view.KeyEvent;
import android.view.View;

/**
 * 播放遮罩（浮层容器）
 */
public interface IPlayMask {

    /**
     * 遮罩规格
     */
    enum MaskType {
        MASK_TYPE_FULLSCREEN,
        MASK_TYPE_WINDOW,
        MASK_TYPE_LIVE,
    }

    /**
     * 遮罩子控件
     */
    interface IPlayMaskChild extends IPlayObserver {

        // 是否可由按键激活
        boolean onBackPressed();

        boolean onKeyDown2(KeyEvent event);

        boolean onKeyUp2(KeyEvent event);

        boolean onKeyLongPress(KeyEvent event);

        boolean canHide();

        boolean isShown();

        void onShow();

        void onHide();
    }

    /**
     * 创建遮罩视图
     *
     * @param playController 播放控制器
     * @param creationData   播放信息（为其添加特有子控件）或null（通用子控件）
     */
    View createView(IPlayController playController, Object creationData);

    MaskType getMaskType();

    void show(int... ids);

    void hide(int... ids);
}
