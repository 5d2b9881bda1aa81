/*
 * Left-side overlay that hosts the LiveChannelLayout channel menu for live playback. It passes the
 * play controller and every key-down to the menu, and turns on the menu's live mode when the
 * controller plays a PlayInfoLive. It hides itself 5 seconds after the last navigation key-up, or
 * at once on back. Showing the overlay calls hideMenu and hiding it calls showMenu.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.data.PlayInfoLive;
import com.zalveno.qdguanghan.player.ui.widget.LiveChannelLayout;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PlayLiveChannelMask extends PlayMaskChildBase {
	private LiveChannelLayout channelMenu;
	
	public PlayLiveChannelMask(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_mask_live_channel_layout, this);
		channelMenu = (LiveChannelLayout) findViewById(R.id.container_menu);
		channelMenu.setVisibility(View.VISIBLE);
		// The overlay itself takes focus only when no child of the menu wants it.
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
	}
	
	@Override
	public void onPreparing(MediaPlayer mp, boolean isPlaying) {
		super.onPreparing(mp, isPlaying);
		if (getPlayController() == null) {
			return;
		}
		IPlayInfo info = getPlayController().getPlayInfo();
		if (info == null) {
			return;
		}

		// Only switches live mode on; a non-live item leaves the earlier setting unchanged.
		if (info instanceof PlayInfoLive) {
			channelMenu.setLiveEnabled(true);
		}
	}

	@Override
	public boolean onBackPressed() {
		return true;
	}
	
	@Override
	public boolean onKeyDown2(KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER || event
						.getKeyCode() == KeyEvent.KEYCODE_ENTER;
	}
	
	@Override
	public void onShow() {
		channelMenu.hideMenu();
		startHideTimer();
	}
	
	@Override
	public boolean onKeyUp2(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_DOWN:
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_DPAD_UP:
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_BUTTON_A: {
			// Cancelling before rescheduling restarts the countdown, so the overlay stays up for 5
			// seconds after the latest key-up.
			cancelTimer();
			startHideTimer();
			return true;
		}
		case KeyEvent.KEYCODE_BACK: {
			// Back cancels the pending hide and hides at once, and consumes the key even when the
			// overlay is already off screen.
			cancelTimer();
			if (isShown()) {
				getPlayMask().hide(getId());
			}
			return true;
		} 
		default:
			return false;
		}
	}
	
	@Override
	public void onHide() {
		channelMenu.showMenu();
	}
	
	@Override
	protected void startHideTimer() {
		scheduleTask(() -> {
			if (getVisibility() == View.VISIBLE && getPlayMask() != null) {
				getPlayMask().hide(getId());
			}
		}, 5000);
	}
	
	@Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.RIGHT;
	}
	
	@Override
    public int getMaskGravity() {
		return Gravity.LEFT;
	}
	
	public void showPreviousMask() {
		
		// Does nothing when the overlay is not attached to a mask.
		if (getPlayMask() != null) {
			getPlayMask().show(getId());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu sees each key-down first; its result is ignored and the base class still
		// handles the event.
		channelMenu.onKeyDown(keyCode, event);

		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void setPlayController(IPlayController playController) {
		super.setPlayController(playController);
		channelMenu.setPlayController(playController);
	}
}
