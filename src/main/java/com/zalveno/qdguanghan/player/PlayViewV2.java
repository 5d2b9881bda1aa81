/*
 * A television player view that counts each windowed play as a statistics event, reuses one
 * main-page mask, and turns remote-control keys into pause, resume and full-screen exit actions.
 * Key presses first pass a 500 ms debounce, then per-content-type rules, then the mask, and only
 * then the play/pause handling and the base view. Leaving full screen goes through resumeTask on a
 * delay, from either a back press or the pause dialog's exit button. cacheMaskSize and
 * isHi3751Allowed read system properties and channel config to turn features off on listed
 * chipsets and products.
 */
package com.zalveno.qdguanghan.player;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.appbase.app.AppManager;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.playerbase.ErrorType;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskBase;
import com.zalveno.playerbase.PlayViewBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.utils.TongJi;

import net.wellenia.ui.DialogWithAd;

public class PlayViewV2 extends PlayViewBase {
    /**
     * Static, so one debounce clock is shared by every instance. It starts at class-load time, so
     * a key pressed within 500 ms of that is also swallowed.
     */
    private static long lastKeyTime = System.currentTimeMillis();
    private GetContentListData.Content.ContentType contentType;
    private int duration = 0;
    private FrameLayout rootFrame;
    private View returnFocusView;
    private int position = 0;
    private boolean exitFlag = false;
    private MainPagePlayerMask mask = null;
    private DialogWithAd dialog = null;

    public PlayViewV2(Context context) {
        super(context);
    }

    public PlayViewV2(Context context, boolean textureView) {
        super(context, textureView);
    }

    /**
     * Returns false for the Sharp channel or when any listed system property contains a listed
     * chip, board or product string, and true otherwise. For example, a ro.build.product
     * containing "Hi3798" gives false. The result gates both texture-view and screen-off support.
     */
    public static boolean cacheMaskSize() {
        if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SHARP) {
            return false;
        }
        String lechip = AppManager.getSystemProperty("ro.letv.product.name");
        if (!TextUtils.isEmpty(lechip)) {
            if (lechip.contains("C1S")) {
                return false;
            }
        }

        String yunoschip = AppManager.getSystemProperty("ro.yunos.product.chip");
        if (!TextUtils.isEmpty(yunoschip)) {
            if (yunoschip.contains("amlogic")) {
                return false;
            }
        }

        String deviceMode = AppManager.getSystemProperty("ro.build.devicemode");
        if (!TextUtils.isEmpty(deviceMode)) {
            if (deviceMode.contains("S-BoxR140A")) {
                return false;
            }
        }

        String productboard = AppManager.getSystemProperty("ro.product.board");
        String productModel = AppManager.getSystemProperty("ro.build.product");
        if (!TextUtils.isEmpty(productModel)) {
            if (productModel.contains("tclm6")) {
                return false;
            }
            if (productModel.contains("mt5882")) {
                return false;
            }
            if (productModel.contains("tcla3")) {
                return false;
            }
            if (productModel.contains("tcl_901")) {
                return false;
            }
            if (productModel.contains("rtd299x_tv030")) {
                return false;
            }
            // This rule needs both strings: the product must contain ChangHong and the board must
            // contain mt5399.
            if (productModel.contains("ChangHong") && productboard.contains("mt5399")) {
                return false;
            }

            if (productModel.contains("Hi3798")) {
                return false;
            }
            if (productModel.contains("wmid")) {
                return false;
            }

            if (productModel.contains("mstarkaisers_stb")) {
                return false;
            }
        }


        return true;
    }

    /**
     * Runs after a back press in full screen or after the exit button on the pause dialog. It
     * toggles the full-screen state and moves focus back. When both roots are set, returnFocusView asks
     * for focus last.
     */
    private Runnable resumeTask = new Runnable() {
        @Override
        public void run() {
            toggleFullScreen();
            if (rootFrame != null)
                rootFrame.requestFocus();
            if (returnFocusView != null)
                returnFocusView.requestFocus();
        }
    };
    /**
     * The no-argument Handler binds to the looper of the thread that builds the view, so
     * resumeTask runs there.
     */
    private Handler handler = new Handler();

    @Override
    public boolean onError(ErrorType errorType, int i, String s) {
        return false;
    }

    @Override
    public boolean playWithInfo(IPlayInfo playInfo) {
        // The event is logged before delegating, whether or not the base call succeeds.
        TongJi.onEvent(getContext(), "playAtWindow");
        return super.playWithInfo(playInfo);
    }



    @Override
    public PlayMaskBase createPlayMask() {

        // Created once and kept, so every later call returns the same mask instance.
        if (mask == null) {
            mask = new MainPagePlayerMask(getContext());
            mask.setRootView(this);
        }
        return mask;
    }

    @Override
    public boolean onPlaybackComplete() {
        return true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean supportsTextureView() {
        // Both the device allow-list and the base class must agree.
        return cacheMaskSize() && super.supportsTextureView();
    }

    @Override
    public boolean supportsScreenOff() {
        return cacheMaskSize() && super.supportsScreenOff();
    }

    public GetContentListData.Content.ContentType getContentType() {
        return contentType;
    }

    public int getDuration() {
        return duration;
    }

    public int getPosition() {
        return position;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        com.zalveno.playerbase.utils.Log.debug("TAG:PlayViewV2", "QMSG:onAttachedToWindow: ");
        // Hands the controller whatever mask createPlayMask has cached in the field.
        getPlayController().setPlayMask(mask);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A swallowed key does not refresh lastKeyTime, so the window is measured from the last
        // accepted key.
        if (isKeyDebounced()) {
            return true;
        }
        // Every accepted key restarts the 500 ms window before any branch runs.
        lastKeyTime = System.currentTimeMillis();

        // 全屏时按返回键，延迟切换全屏状态并恢复焦点
        if (isFullScreen()) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_BACK:
                        if (isFullScreen()) {
                            // Returning true keeps the back key away from the mask and the base
                            // view, and the 300 ms delay defers the full-screen toggle and focus
                            // change.
                            handler.postDelayed(resumeTask, 300);
                            return true;
                        }
                }
            }
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // For live content, left and right are consumed here, so the mask never sees them
            // (live has no seeking).
            if (GetContentListData.Content.ContentType.LIVE == contentType || GetContentListData.Content.ContentType.LIVECHANNEL == contentType) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    return true;
                }
                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    //处理过的，就不让mask 接收
                    return true;
                }

            }

            // The mask gets the first chance at any key that the live rules let through.
            if (mask != null && mask.handleKeyEvent(event)) {
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                // A paused player resumes and shows the mask. A playing non-live item pauses and
                // opens the dialog. A playing live item is left alone.
                if (!getPlayController().isPlaying()) {
                    //显示mask
                    mask.show();
                    //恢复播放
                    getPlayController().resume();
                } else {
                    //不是直播，才能显示暂停Dialog
                    if (!GetContentListData.Content.ContentType.LIVE.equals(contentType) && !GetContentListData.Content.ContentType.LIVECHANNEL.equals(contentType)) {
                        getPlayController().pause();
                        showPauseDialog();
                    }
                }
            }

        }

        // Reached even after the play/pause branch acted, so the base view's result is what gets
        // returned.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * False only on the Sharp channel when ro.hardware contains hi3751; every other channel gives
     * true.
     */
    public boolean isHi3751Allowed() {
        boolean result = true;
        switch (Config.getInstance().getChannelEnum()) {
            case CHANNEL_SHARP:
                String hardware = AppManager.getSystemProperty("ro.hardware");
                if (!TextUtils.isEmpty(hardware)) {
                    if (hardware.contains("hi3751")) {
                        result = false;
                    }
                }
                break;
            default:
                break;
        }
        return result;
    }

    public void setContentType(GetContentListData.Content.ContentType contentType) {
        this.contentType = contentType;
    }

    public void setImageStill(String url) {
        if (TextUtils.isEmpty(url)) return;
    }

    public void setReturnFocusView(View returnFocusView) {
        this.returnFocusView = returnFocusView;
    }

    public void setRootView(FrameLayout rootView) {
        rootFrame = rootView;
    }

    /**
     * The dialog, its listeners and its layout are built on the first call only. Later calls just
     * show it again.
     */
    private void showPauseDialog() {
        if (dialog == null) {
            dialog = new DialogWithAd(getContext());
            // Continue dismisses the dialog and resumes playback.
            dialog.getOkButton().setOnClickListener(v -> {
                dialog.dismiss();
                getPlayController().resume();
            });
            dialog.getOkButton().setText(R.string.continue_text);
            // Exit also resumes playback, but it leaves full screen through resumeTask only when
            // in full screen; otherwise it just dismisses and playback stays paused.
            dialog.getCancelButton().setOnClickListener(v -> {
                dialog.dismiss();
                if (isFullScreen()) {
                    getPlayController().resume();
                    handler.postDelayed(resumeTask, 300);
                }
            });
            dialog.getCancelButton().setText(R.string.exit);
            dialog.inflateStub(R.layout.viewstub_dialog_pause);
            dialog.focusOkButton();
        }
        dialog.show();
    }

    private synchronized boolean isKeyDebounced() {
        // Math.abs also treats a clock that moved backwards as recent. Example: a key is accepted
        // at 1000 ms, one at 1400 is swallowed (diff 400), and one at 1600 is accepted (diff 600,
        // since the swallowed key did not update the clock).
        return Math.abs(System.currentTimeMillis() - lastKeyTime) <= 500;
    }
}
