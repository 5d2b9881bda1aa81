/*
 * Shows a seek bar with elapsed and total time labels in the player footer. Playback ticks move
 * the bar unless a key seek is in progress. Left, right and media keys move the bar 30 seconds per
 * press and post a delayed message, so only the position reached one second after the last press
 * goes to the controller's seekTo. Showing the bar also shows the prompt header, and one hide
 * timer covers both.
 */
package com.zalveno.qdguanghan.player.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayController;
import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.ui.widget.CustomSeekBar;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Formatter;
import java.util.Locale;

public class SeekbarController extends FooterController {
	private CustomSeekBar progressSeekBar = null;
	private TextView currentTimeView = null;
	private TextView durationView = null;
	/**
	 * True from a seek key press until the handler calls seekTo; while set, onTimeChanged leaves
	 * the bar alone so ticks do not pull it back.
	 */
	private boolean seeking = false;
	/**
	 * Last max progress in ms. While it is 0, labels are not updated and seek keys are swallowed
	 * without moving the bar.
	 */
	private int duration = 0;
	private int pendingProgress = 0;

	public SeekbarController(Context context) {
		super(context);
		initViews();
	}

	/**
	 * Example: 3725000 ms is 3725 s, which gives 1 hour, 2 minutes and 5 seconds, shown as
	 * "1:02:05"; 65000 ms has no hours and shows as "01:05".
	 */
	private String formatTime(int mSecs) {
		int totalSeconds = (int) (mSecs / 1000f);
		int seconds = (int) (totalSeconds % 60f);
		int minutes = (int) (totalSeconds / 60f % 60f);
		int hours = (int) (totalSeconds / 3600f);
		StringBuilder formatBuilder = new StringBuilder();
		Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
		formatBuilder.setLength(0);
		String string;
		if (hours > 0) {
			string = formatter.format("%d:%02d:%02d", hours, minutes, seconds)
					.toString();
		} else {
			string = formatter.format("%02d:%02d", minutes, seconds).toString();
		}
		return string;
	}

	private void updateTimeLabels(int currentTime, int duration) {
		// Tests the field just set by applyProgress, not the parameter.
		if (this.duration > 0) {
			currentTimeView.setText(formatTime(currentTime));
			durationView.setText(formatTime(duration));
		}
	}

	private void applyProgress(int progress, int maxProgress) {
		// Clamps into 0..maxProgress, so -5000 becomes 0 and anything above the max becomes the
		// max.
		int p = Math.max(0, progress);
		p = Math.min(maxProgress, p);
		this.duration = maxProgress;
		this.pendingProgress = p;
		progressSeekBar.setMax(maxProgress);
		progressSeekBar.setProgress(p);
		updateTimeLabels(p, maxProgress);
	}

	private void initViews() {
		progressSeekBar = (CustomSeekBar) findViewById(R.id.progress_seekbar);
		currentTimeView = (TextView) findViewById(R.id.current_time);
		durationView = (TextView) findViewById(R.id.duration_time);
		setFocusable(true);
	}

	@Override
	public void onTimeChanged(int currentPosition, int duration, int buffer) {
		// Negative positions count as 0, and ticks without a positive duration are ignored.
		currentPosition = Math.max(0, currentPosition);
		if (duration > 0 && !seeking) {
			applyProgress(currentPosition, duration);
		}
	}

	@Override
	public boolean onBackPressed() {
		IPlayInfo playInfo = getPlayController().getPlayInfo();
		if (playInfo == null || playInfo.isLive()) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown2(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onShow() {
		super.onShow();
		this.requestFocus();
		// One timer hides both this bar and the prompt header.
		setHideMeTimer(this.getId(), PlayMask.getPromptHeaderId());
		// 显示播放控制标题栏
		getPlayMask().show(PlayMask.getPromptHeaderId());
	}

	@Override
	public boolean onKeyUp2(KeyEvent event) {
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_BACK:
			return true;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onHide() {
		this.clearFocus();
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
	public int getViewStubResId() {
		return R.layout.viewstub_controller_seekbar;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		int direction = 1;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			// Falls through into the forward cases, so backward keys share the seek code with the
			// sign flipped.
			direction = -1;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
			break;
		}
		case KeyEvent.KEYCODE_BACK:
			cancelTimer();
			getPlayMask().hide(getId(), PlayMask.getPromptHeaderId());
			return true;
		default:
			return false;
		}
		// Until a duration is known the key is consumed without moving the bar.
		if (duration == 0) {
			return true;
		}
		int progress;
		setHideMeTimer(this.getId(), PlayMask.getPromptHeaderId());
		// Example: with the bar at 100000 and max 600000, left gives 70000; from 20000 it gives
		// -10000, which is clamped to 0.
		int step = 30 * 1000 * direction;
		seeking = true;
		// Dropping the pending message makes quick repeated presses merge into one seek, sent a
		// second after the last press with the clamped pendingProgress.
		seekHandler.removeMessages(1);
		progress = progressSeekBar.getProgress();
		applyProgress(progress + step, progressSeekBar.getMax());
		seekHandler.sendMessageDelayed(
				seekHandler.obtainMessage(1, pendingProgress), 1000);
		return true;
	}

	@Override
	public void setPlayController(IPlayController controller) {
		super.setPlayController(controller);
		IPlayInfo playInfo = getPlayController().getPlayInfo();
		// Non-live content starts with the bar invisible; live content or a missing play info
		// leaves its visibility unchanged.
		if (playInfo != null && !playInfo.isLive()) {
			this.setVisibility(View.INVISIBLE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler seekHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (getPlayController() == null) {
				return;
			}
			if (msg.what == 1) {
				// The boxed value is pendingProgress as it was when the message was posted.
				int progress = (Integer) msg.obj;
				getPlayController().seekTo(progress);
				seeking = false;
			}
		}
	};

}
