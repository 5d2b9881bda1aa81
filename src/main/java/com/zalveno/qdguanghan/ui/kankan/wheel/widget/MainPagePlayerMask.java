/*
 * Supplies the child panels of a PlayMaskBase for the small home-page player and exposes some of
 * them to callers. setRootView stores the player view in all three focus fields. buildChildren
 * creates a fresh set of children, and the menu and seekbar references are valid only after it has
 * run.
 */
package com.zalveno.qdguanghan.ui.kankan.wheel.widget;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import com.zalveno.playerbase.IPlayMask;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.player.ui.LoadingView;
import com.zalveno.qdguanghan.player.ui.PlayerMenuView;
import com.zalveno.qdguanghan.player.ui.SmallNumberKeyboardMask;
import com.zalveno.qdguanghan.player.ui.SmallRecommendList;
import com.zalveno.qdguanghan.player.ui.SmallSeekbarController;

import java.util.List;

/**
 * 首页小窗播放遮罩：加载、进度、菜单、推荐和下单面板；按键只在全屏时处理
 */
public class MainPagePlayerMask extends PlayMaskBase {
    // 所属播放视图
    public View playView;
    // 面板关闭后获得焦点的视图
    public View focusView;
    // 进度条、推荐列表隐藏后获得焦点的视图
    public View defaultFocusView;

    private PlayerMenuView menuView;
    private SmallSeekbarController seekbarController;

    public MainPagePlayerMask(Context context) {
        super(context);
    }

    public void setRootView(PlayViewV2 rootView) {
        this.playView = rootView;
        this.focusView = rootView;
        this.defaultFocusView = rootView;
    }

    @Override
    public void buildChildren(List<PlayMaskChildBase> children) {
        // Clearing first means a second call replaces the children instead of adding a duplicate
        // set.
        children.clear();
        children.add(new LoadingView(getContext()));

        seekbarController = new SmallSeekbarController(getContext());
        children.add(seekbarController);

        menuView = new PlayerMenuView(getContext());
        children.add(menuView);

        SmallRecommendList recommendList = new SmallRecommendList(getContext());
        // The recommend list gets the player only if setRootView ran before this; otherwise it is
        // added without one.
        if (playView instanceof PlayViewV2) {
            recommendList.setPlayView((PlayViewV2) playView);
        }
        children.add(recommendList);

        children.add(new SmallNumberKeyboardMask(getContext()));
    }

    public PlayerMenuView getMenuView() {
        return menuView;
    }

    public int getSmallSeekbarControllerId() {
        // Before buildChildren has run there is no seekbar, so NO_ID comes back.
        return seekbarController != null ? seekbarController.getId() : View.NO_ID;
    }

    /**
     * 全屏时由子控件处理按键，返回true表示已处理
     */
    public boolean handleKeyEvent(KeyEvent event) {
        if (getMaskType() != IPlayMask.MaskType.MASK_TYPE_FULLSCREEN) {
            return false;
        }
        return handleKeyDownForShow(event);
    }

    /**
     * 显示进度条
     */
    public void show() {
        // Does nothing until buildChildren has created the seekbar.
        if (seekbarController != null) {
            show(seekbarController.getId());
        }
    }
}
