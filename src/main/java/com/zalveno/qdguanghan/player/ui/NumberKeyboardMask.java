/*
 * Side panel for the player that hosts the login-and-purchase layout for the current item; it is
 * 560dp wide, sits on the right and slides in from the left. Listeners on the layout log statistic
 * events, close the mask, and request sale details once a phone number is verified. While shown,
 * it consumes the back key and the directional and confirm key-ups; the up key-down is consumed
 * only while the static enableKey switch is on.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.LoginAndOrderInfoLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.TongJi;

public class NumberKeyboardMask extends PlayMaskChildBase {
	/**
	 * Static, so one switch covers every instance.
	 */
	private static boolean enableKey = true;
	private LoginAndOrderInfoLayout loginLayout;

	public NumberKeyboardMask(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		initLoginLayout(context);
		int width = context.getResources().getDimensionPixelSize(
				R.dimen.d_560dp);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		addView(loginLayout, params);
	}

	private void initLoginLayout(Context context) {
		loginLayout = new LoginAndOrderInfoLayout(context);
		loginLayout
				.setOnPhoneInputCompleteListener(new LoginAndOrderInfoLayout.OnPhoneNumberInputCompleteListener() {
					@Override
					public void onPhoneNumberInputComplete(String phone) {
						TongJi.onEvent(getContext(),
								"inputMobileNoFromPlayer");
					}
				});

		loginLayout
				.setOnConfirmBuyClickListener(new LoginAndOrderInfoLayout.OnConfirmBuyClickListener() {
					@Override
					public void onConfirmBuyClick() {
						TongJi.onEvent(getContext(), "BuySuccessFromPlayer");
					}
				});
		loginLayout
				.setOnCloseListener(new LoginAndOrderInfoLayout.OnCloseListener() {
					@Override
					public void onClose() {
							getPlayMask().hide(getId());
					}
				});
		loginLayout
				.setOnPhoneVerifiedListener(new LoginAndOrderInfoLayout.OnPhoneVerifiedListener() {
					@Override
					public void onPhoneVerified(String phone, boolean success,
							String errMsg) {
						// Only a successful verification fetches sale details, keyed by the
						// current play info id.
						if (success) {
							loginLayout
									.requestSaleDetail(getPlayController()
											.getPlayInfo().getId());
						}
					}
				});
	}

	/**
	 * 是否响应上键打开购买
	 */
	public static void setEnableKey(boolean enableKey) {
		NumberKeyboardMask.enableKey = enableKey;
	}

	@Override
	public boolean onBackPressed() {
		// Reports the back press as handled; the hide itself happens on key-up in onKeyUp2.
		return true;
	}

	@Override
	public boolean onKeyDown2(KeyEvent e) {
		int keyCode = e.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && enableKey) {
			TongJi.onEvent(getContext(), "clickBuyFromPlayer");
			// Consuming the key-down keeps the player from acting on it; when enableKey is false,
			// the key passes through.
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyUp2(KeyEvent e) {
		switch (e.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			getPlayMask().hide(getId());
			return true;
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_BUTTON_A:
		case KeyEvent.KEYCODE_ENTER:
			// Navigation and confirm key-ups are consumed so they do not reach the player.
			return true;
		}

		return false;
	}

	@Override
	public void onShow() {
		// Every show reloads the sale details for whichever item is currently playing.
		loginLayout
				.showSaleDetailById(getPlayController().getPlayInfo()
						.getId());
	}

	@Override
	public void onHide() {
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
