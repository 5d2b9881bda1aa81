/*
 * Base for full-screen play pages. onCreate builds the window, the play info factory, the surface
 * view and the mask. The starting Intent is played once: when the surface first exists or, without
 * a SurfaceView, in onPostCreate, with intentPlayed as the guard. The controller is made lazily as
 * an anonymous PlayController whose policy questions go to the abstract hooks. Keys go to the mask
 * first, then to the subclass hooks.
 */
package com.zalveno.playerbase;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 播放页基类<br>
 * 布局（根布局R.id.root，视频视图R.id.surfaceView）→ 播放视图 → 播放控制器 → 遮罩；
 * 播放视图可用后按Intent创建播放信息并播放。
 */
public abstract class PlayActivityBase extends Activity implements SurfaceHolder.Callback {

    private IPlayController playController;
    private PlayMaskBase playMask;
    private PlayInfoFactoryBase playInfoFactory;
    private SurfaceView surfaceView;
    /**
     * Set once the starting Intent has been played, so a later re-created surface only reattaches
     * the display; onNewIntent plays regardless of this flag.
     */
    private boolean intentPlayed = false;

    /**
     * 自定义错误处理，返回false时退出播放
     */
    public abstract boolean onPlayError(ErrorType errType, int errCode, String errMsg);

    public abstract PlayMaskBase createMask();

    public abstract PlayInfoFactoryBase createPlayInfoFactory();

    /**
     * 确定键/播放暂停键：返回true表示已处理
     */
    public abstract boolean canTogglePlay();

    /**
     * 播放完成时调用，返回false时退出播放
     */
    public abstract boolean isLiveStream();

    /**
     * 返回键：返回true表示已处理
     */
    public abstract boolean shouldExitOnBack();

    /**
     * 用户离开（Home键）时是否结束页面
     */
    protected boolean shouldFinishOnUserLeave() {
        return true;
    }

    /**
     * 页面结束后是否退出应用
     */
    public boolean shouldExitApp() {
        return false;
    }

    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this order is fixed.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(getLayoutId());

        // Created before anything can reach playIntent; with a null factory, every intent hands
        // null play info to the controller.
        playInfoFactory = createPlayInfoFactory();
        setupSurfaceView();

        playMask = createMask();
        if (playMask != null) {
            ViewGroup root = (ViewGroup) findViewById(R.id.root);
            // getPlayController creates the controller here if it does not exist yet; null
            // creation data asks the mask for its common children only.
            root.addView(playMask.createView(getPlayController(), null),
                    new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 子类自行管理视频视图时（未使用SurfaceView），此处即开始播放；否则等待surfaceCreated
        if (surfaceView == null && !intentPlayed) {
            // The field is private, so it is null here only when a subclass overrides
            // setupSurfaceView without calling this version.
            intentPlayed = true;
            playIntent(getIntent());
        }
    }

    /**
     * 查找视频视图并监听其Surface
     */
    protected void setupSurfaceView() {
        // The layout must contain a SurfaceView with this id, or registering the callback on the
        // next line fails on a null view.
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);
        surfaceView.getHolder().setKeepScreenOn(true);
    }

    /**
     * 按Intent创建播放信息，交给遮罩和控制器
     */
    protected void playIntent(Intent intent) {
        IPlayInfo playInfo = playInfoFactory != null
                ? playInfoFactory.createInfoFromIntent(this, intent) : null;
        // 先交给控制器（子控件创建时可读取到当前播放信息），再创建该播放信息特有的遮罩子控件
        getPlayController().setPlayInfo(playInfo, true);
        if (playMask != null && playInfo != null) {
            playMask.createView(getPlayController(), playInfo);
        }
    }

    public IPlayController getPlayController() {
        if (playController == null) {
            // Ties the controller's decisions to this page: errors and whether another source
            // follows are answered by the abstract hooks, and stopping or releasing ends the page.
            playController = new PlayController(this) {
                @Override
                public boolean onPlayError(ErrorType errType, int errCode, String errMsg) {
                    return PlayActivityBase.this.onPlayError(errType, errCode, errMsg);
                }

                @Override
                public boolean hasNextSource() {
                    return isLiveStream();
                }

                @Override
                public void stop() {
                    super.stop();
                    // Skipped when the page is already finishing, for example when release runs
                    // from onDestroy after finish was called.
                    if (!isFinishing()) {
                        finish();
                    }
                }

                @Override
                public void release() {
                    super.release();
                    if (!isFinishing()) {
                        finish();
                    }
                }
            };
            // Every controller made here gets a logging observer with this tag.
            playController.addPlayObserver(new PlayLogBase("PlayActivityLog"));
        }
        return playController;
    }

    public PlayMaskBase getPlayMask() {
        return playMask;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Each new surface is handed over, but only the first one starts playback of the starting
        // Intent.
        getPlayController().setDisplay(holder);
        if (!intentPlayed) {
            intentPlayed = true;
            playIntent(getIntent());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared because this holder's surface is going away; the next surfaceCreated sets the
        // display again.
        getPlayController().setDisplay(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new Intent, which plays at once even though
        // intentPlayed is already set.
        setIntent(intent);
        playIntent(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 遮罩先处理：显示中的可隐藏子控件先响应按键（返回键关闭它）；它们不处理时按键交给常驻子控件
        // （如直播频道条的上下换台），或显示它所激活的子控件
        if (playMask != null) {
            // The show path is tried only while some hideable child is visible, and the hide path
            // runs only if that did not handle the key.
            boolean handled = (hasShownHideableChild() && playMask.handleKeyDownForShow(event))
                    || playMask.handleKeyDownForHide(event);
            if (handled) {
                return true;
            }
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // A true answer consumes the key; false lets the Activity's default handling run.
                if (canTogglePlay()) {
                    return true;
                }
                break;
            case KeyEvent.KEYCODE_BACK:
                if (shouldExitOnBack()) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private boolean hasShownHideableChild() {
        // Scans only the mask's direct children. A child counts when it is visible, is an
        // IPlayMaskChild and can hide. A mask with no children gives false.
        for (int i = 0, n = playMask.getChildCount(); i < n; i++) {
            View child = playMask.getChildAt(i);
            if (child.getVisibility() == View.VISIBLE && child instanceof IPlayMask.IPlayMaskChild
                    && ((IPlayMask.IPlayMaskChild) child).canHide()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // By default, leaving the page, for example with Home, ends it.
        if (shouldFinishOnUserLeave()) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The mask is released first, and only when a controller exists, which onCreate guarantees
        // whenever a mask was created.
        if (playMask != null && playController != null) {
            playMask.release();
        }
        if (playController != null) {
            playController.release();
        }
    }
}
