/*
 * Bottom overlay for live playback that fills four labels from a PlayInfoArrayBase taken from the
 * play controller, and lets a long press of up or down move through that list. Each step changes
 * the list's selection and redraws the labels at once, but defers the actual load by 300 ms, so a
 * burst of presses loads only the last selection. onShow and onPreparing fill the labels, and
 * startHideTimer hides the overlay 4 seconds later.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class PlayLiveBottomMask extends PlayMaskChildBase {
	
	/**
	 * Cached list object, set in onShow or lazily in updateInfo; loadCurrentChannel relies on it
	 * being non-null, which holds because only switchChannel schedules that call, after its null
	 * check.
	 */
	private PlayInfoArrayBase playInfo;
	
	public PlayLiveBottomMask(Context context) {
		super(context);
		initViews(context);
	}
	
	/**
	 * Runs loadCurrentChannel; switchChannel removes and reposts it, so it works as a debounce.
	 */
	private Runnable hideTask = PlayLiveBottomMask.this::loadCurrentChannel;
	
	private void switchChannel(int keyCode) {
		Log.i("PlayLiveBottomMask", "switchChannel..." + keyCode);
		
		// Cancelling the pending load restarts the 300 ms wait: presses at 0, 100 and 200 ms lead
		// to a single load at 500 ms.
		PlayLiveBottomMask.this.removeCallbacks(hideTask);
		
		if (playInfo == null) {
			return;
		}
		
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			playInfo.switchToPrev();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			playInfo.switchToNext();
		}
		
		updateInfo();
		// load the selected channel only after a short pause between key presses
		PlayLiveBottomMask.this.postDelayed(hideTask, 300);
	}
	
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_mask_live_bottom_layout, this);
		
		channelName = (TextView) findViewById(R.id.tv_channel_name);
		currentChannel = (TextView) findViewById(R.id.tv_current_channel);
		nextChannel = (TextView) findViewById(R.id.tv_next_channel);
		channelNumber = (TextView) findViewById(R.id.tv_number);
	}
	
	/**
	 * The number label shows getDuration() of the getNextInfo() entry plus one, so 4 shows "5" and
	 * a null entry shows "1". Two labels show the list's subtitle, and the last shows the
	 * cancelTimer() entry's subtitle or an empty-state string.
	 */
	private void updateInfo() {
		try {
			if (playInfo == null) {
				playInfo = (PlayInfoArrayBase) getPlayController()
						.getPlayInfo();
			}
			
			IPlayInfo currentPlayInfo = playInfo.getNextInfo();
			
			int currentPosition = (currentPlayInfo != null) ? currentPlayInfo
					.getDuration() : 0;
					
			String channelSubtitle = playInfo.getSubtitle();
			
			channelNumber.setText("" + (currentPosition + 1));
			channelName.setText(channelSubtitle);
			currentChannel.setText(getContext().getString(
					R.string.live_channel_current, channelSubtitle));
					
			if (playInfo.cancelTimer() != null) {
				nextChannel.setText(getContext().getString(
						R.string.live_channel_next,
						playInfo.cancelTimer().getSubtitle()));
			} else {
				nextChannel.setText(R.string.live_channel_next_empty);
			}
		} catch (Exception ex) {
			getPlayMask().hide(getId());
		}
	}
	
	@Override
	public void onPreparing(MediaPlayer mp, boolean isPlaying) {
		super.onPreparing(mp, isPlaying);
		if (!isShown()) {
			getPlayMask().show(getId());
		} else {
			updateInfo();
		}
	}
	
	@Override
	public boolean onBackPressed() {
		return true;
	}
	
	@Override
	public boolean onKeyDown2(KeyEvent event) {
		Log.i("PlayLiveBottomMask", "onActivateKey..." + event.getKeyCode());
		return false;
	}
	
	@Override
	public boolean onKeyUp2(KeyEvent event) {
		return false;
	}
	
	@Override
	public void onShow() {
		startHideTimer();
		IPlayInfo controllerInfo = getPlayController().getPlayInfo();
		// Hides itself unless the controller holds a PlayInfoArrayBase whose getNextInfo() entry
		// is also one.
		if (!(controllerInfo instanceof PlayInfoArrayBase)) {
			getPlayMask().hide(new int[] { getId() });
			return;
		}
		
		playInfo = (PlayInfoArrayBase) controllerInfo;
		
		if (!(playInfo.getNextInfo() instanceof PlayInfoArrayBase)) {
			getPlayMask().hide(new int[] { getId() });
			return;
		}
		
		updateInfo();
	}
	
	@Override
	public void onHide() {
	}
	
	private TextView channelName;
	private TextView currentChannel;
	private TextView nextChannel;
	private TextView channelNumber;
	
	@Override
	public boolean onKeyLongPress(KeyEvent event) {
		
		switch (event.getKeyCode()) {
		// The empty UP case has no break, so it falls through into the DOWN handling; each long
		// press schedules the hide timer again.
		case KeyEvent.KEYCODE_DPAD_UP: {
		}
		case KeyEvent.KEYCODE_DPAD_DOWN: {
			startHideTimer();
			Log.i("PlayLiveBottomMask", "onActivateKey...onConsumeKey");
			switchChannel(event.getKeyCode());
			return true;
		}
		default:
			return false;
		}
	}
	
    @Override
	public boolean canHide() {
		return false;
	}
	
	@Override
	public void startHideTimer() {
		// After 4 seconds, hides the overlay only if it is still visible and attached to a mask.
		scheduleTask(() -> {
			if (getVisibility() == View.VISIBLE && getPlayMask() != null) {
				getPlayMask().hide(getId());
			}
		}, 4000);
	}
	
	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.UP;
	}
	
	@Override
	public int getMaskGravity() {
		return Gravity.BOTTOM;
	}
	
	@Override
	public boolean isPersistent() {
		return true;
	}
	
	/**
	 * Loads the getNextInfo() entry and, when its callback fires, calls play(false) on the
	 * controller without checking the ready or error arguments.
	 */
	final void loadCurrentChannel() {
		IPlayInfo playInfoCurrent = playInfo.getNextInfo();
		if (playInfoCurrent != null) {
			playInfoCurrent.load((loadedInfo, isReady, errorType, errorInfo) -> getPlayController().play(false), false);
		}
	}
	
}
