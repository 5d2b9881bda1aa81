/*
 * Top overlay shown while a live channel is preparing or buffering, with the entry's number and
 * name, a spinning icon and a received-data rate. onPreparing and a buffering-start event show it;
 * onStart and buffering-end hide it. Showing starts a Timer that samples TrafficStats every 2
 * seconds on its own thread and posts the text to the UI thread, and hiding cancels that timer.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.data.PlayInfoArrayBase;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Timer;
import java.util.TimerTask;

public class PlayLiveLoadingMask extends PlayMaskChildBase {
	
	private TextView channelName;
	private TextView channelNumber;
	private ImageView loadingIcon;
	private TextView rateText;
	private Timer rateTimer = null;
	/**
	 * Byte counters written on the timer thread. lastRxBytes holds the previous sample and
	 * stopRateMonitor does not clear it, so the first sample after a restart is measured against
	 * the previous run.
	 */
	double rxBytes = 0;
	double lastRxBytes = 0;
	
	
	public PlayLiveLoadingMask(Context context) {
		super(context);
		initViews(context);
	}
	
	private void initViews(Context context) {
		LayoutInflater.from(context).inflate(
				R.layout.layout_mask_live_loading_layout, this);
		
		loadingIcon = (ImageView) findViewById(R.id.iv_loading);
		channelNumber = (TextView) findViewById(R.id.tv_number);
		channelName = (TextView) findViewById(R.id.tv_channel_name);
		rateText = (TextView) findViewById(R.id.tv_rate);
	}
	
	private void startRateMonitor() {
		// Cancelling any running timer first keeps a second show from leaving two samplers posting
		// into the same label.
		stopRateMonitor();
		rateText.setText("");
		rateTimer = new Timer();
		// sample the total received bytes every two seconds
		rateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				rxBytes = TrafficStats.getTotalRxBytes();
				// The first sample only sets the baseline, so no rate appears until the second
				// tick, 2 seconds later.
				if (lastRxBytes != 0) {
					post(new Runnable() {
						// Computed when the Runnable is built on the timer thread, before
						// lastRxBytes is overwritten below; for example, 409600 more bytes than
						// last time displays "400Kb/s".
						double kbps = (rxBytes - lastRxBytes) / 1024;
						
						@Override
						public void run() {
							rateText.setText(String.format("%.0f", kbps)
									+ "Kb/s");
						}
					});
				}
				lastRxBytes = rxBytes;
			}
		}, 0, 2000);
	}
	
	private void stopRateMonitor() {
		if (rateTimer != null) {
			rateTimer.cancel();
			rateTimer = null;
		}
	}
	
	private void setData(PlayInfoArrayBase playInfo) {
		startRateMonitor();
		// Shows getDuration() plus one, so 0 becomes "1".
		channelNumber.setText("" + (playInfo.getDuration() + 1));
		channelName.setText(playInfo.getSubtitle());
	}
	
	@Override
	public void onPreparing(MediaPlayer mp, boolean isPlaying) {
		super.onPreparing(mp, isPlaying);
		getPlayMask().show(getId());
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
	
	@Override
	public boolean onKeyDown2(KeyEvent event) {
		return false;
	}
	
	@Override
	public boolean onKeyUp2(KeyEvent event) {
		return false;
	}
	
	@Override
	public void onShow() {
		IPlayInfo playInfo = getPlayController().getPlayInfo();
		if (!(playInfo instanceof PlayInfoArrayBase)) {
			getPlayMask().hide(new int[] { getId() });
			return;
		}
		PlayInfoArrayBase parent = (PlayInfoArrayBase) playInfo;
		
		// Hides itself unless the controller's list has a getNextInfo() entry that is also a
		// PlayInfoArrayBase; that entry supplies the labels.
		if (!(parent.getNextInfo() instanceof PlayInfoArrayBase)) {
			getPlayMask().hide(new int[] { getId() });
			return;
		}
		
		setData((PlayInfoArrayBase) parent.getNextInfo());
		
		Animation rotationAnimation = AnimationUtils.loadAnimation(
				getContext(), R.anim.clockwise_rotation);
		rotationAnimation.setRepeatCount(Animation.INFINITE);
		loadingIcon.startAnimation(rotationAnimation);
	}
	
	@Override
	public void onHide() {
		stopRateMonitor();
	}
	
	@Override
	public void onStart(MediaPlayer mp) {
		super.onStart(mp);
		getPlayMask().hide(getId());
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			getPlayMask().show(getId());
			break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:
			getPlayMask().hide(getId());
			break;
		}
		// Other info codes leave the overlay as it is, and every code is still passed to the base
		// class.
		return super.onInfo(mp, what, extra);
	}
	
	@Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.NONE;
	}
	
	@Override
    public int getMaskGravity() {
		return Gravity.TOP;
	}
	
	@Override
    public boolean isPersistent() {
		return true;
	}
}
