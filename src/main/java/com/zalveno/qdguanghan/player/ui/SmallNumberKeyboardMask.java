/*
 * Hosts a login-and-order panel at the right edge of the player that shows sale details for the
 * playing content. Panel callbacks log analytics events, hide this mask on close, and request sale
 * details once a subscriber's phone is verified. A back key press and an auto-hide both hand focus
 * to the main page mask's focusView. A static enableKey switch, shared by every instance, decides
 * whether up-key presses are consumed.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

public class SmallNumberKeyboardMask extends PlayMaskChildBase {
    private LoginAndOrderInfoLayout loginLayout;

    /**
     * Static, so setEnableKey affects every instance at once.
     */
    private static boolean enableKey = true;

    public SmallNumberKeyboardMask(Context context) {
        super(context);
        setupLayout(context);
    }

    private void setupLayout(Context context) {
        // The panel must exist before it is added with the fixed width below.
        createLoginLayout(context);

        Resources resource = context.getResources();
        // Width comes from a dimension resource; height wraps the panel's content.
        int width = resource.getDimensionPixelSize(R.dimen.d_500dp);
        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(loginLayout, lp);
    }

    private void createLoginLayout(Context context) {
        loginLayout = new LoginAndOrderInfoLayout(context);
        loginLayout
                .setOnPhoneInputCompleteListener(new LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener() {
                    @Override
                    public void onPhoneNumberInputComplete(String phoneNumber) {
                        TongJi.onEvent(getContext(),
                                "inputMobileNoFromPlayer");
                    }
                });
        loginLayout
                .setOnConfirmBuyClickListener(new LoginAndOrderInfoLayout.OnConfirmBuyClickListener() {
                    @Override
                    public void onConfirmBuyClick() {
                        TongJi.onEvent(getContext(),
                                "BuySuccessFromPlayer");
                    }
                });
        loginLayout.setOnCloseListener(new LoginAndOrderInfoLayout.OnCloseListener() {
            @Override
            public void onClose() {
                getPlayMask().hide(SmallNumberKeyboardMask.this.getId());
            }
        });
        loginLayout.setOnPhoneVerifiedListener(new LoginAndOrderInfoLayout.OnPhoneVerifiedListener() {
            @Override
            public void onPhoneVerified(String phone, boolean isSubscriber, String subscriber) {
                // Only subscribers trigger a sale detail request, using the id of the content now
                // playing.
                if (isSubscriber) {
                    loginLayout.requestSaleDetail(getPlayController().getPlayInfo().getId());
                }
            }
        });
    }

    public static void setEnableKey(boolean enable) {
        enableKey = enable;
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        // Up is consumed and logged only while enableKey is true; otherwise it is left to other
        // handlers.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP && enableKey) {
            TongJi.onEvent(getContext(), "clickBuyFromPlayer");
            return true;
        }
        return false;
    }

    @Override
    public void onShow() {
        // Sale details are reloaded for the current content id each time the mask is shown.
        loginLayout.showSaleDetailById(getPlayController().getPlayInfo()
                .getId());
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        // The hide timer restarts on every key release, including unhandled keys.
        startHideTimer();
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_BUTTON_A:
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                break;
            case KeyEvent.KEYCODE_BACK: {
                cancelTimer();
                getPlayMask().hide(this.getId());
            }
            break;
            default:
                return false;
        }
        return true;
    }

    @Override
    public void onHide() {
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Back is handled on press and consumed here. The cast requires the play mask to be a
        // MainPagePlayerMask, so focus can return to its focusView.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            cancelTimer();
            getPlayMask().hide(this.getId());
            ((MainPagePlayerMask) getPlayMask()).focusView.requestFocus();
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onAutoHide() {
        super.onAutoHide();
        ((MainPagePlayerMask) getPlayMask()).focusView.requestFocus();
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.LEFT;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.RIGHT;
    }
}
