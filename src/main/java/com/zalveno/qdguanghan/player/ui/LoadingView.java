/*
 * Full-screen buffering mask for the player that shows a spinning indicator and a text message
 * while media prepares, seeks or buffers, and hides once playback moves forward. The player
 * callbacks (onPreparing, onSeeking, onInfo, onSeekComplete, onTimeChanged) update shared flags
 * and positions and then call showLoading. For the CHANNEL_XSJ channel, showLoading toggles the
 * mask at once. For other channels it defers the toggle through a single Timer, and each new
 * request cancels the pending one, so only the latest request runs. destroy cancels that timer.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.tvui.widget.ViewAnimatorEx;
import com.zalveno.utils.AppUtils;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingView extends PlayMaskChildBase {
	private TextView loadingText = null;
	/**
	 * True between MEDIA_INFO_BUFFERING_START and MEDIA_INFO_BUFFERING_END; while it is set,
	 * onSeekComplete leaves the mask up.
	 */
	private boolean buffering = false;
	private boolean errored = false;
	private int lastPosition = -1;
	private int errorCode = -1;
	/**
	 * Position saved when buffering started; onTimeChanged will not hide the mask on the tick that
	 * only moves on from it.
	 */
	private int bufferStartPosition = -1;
	private FrameLayout backgroundSmallLayout;//背景图
	private Timer bufferTimer;//延迟任务计时器
	/**
	 * Reset to 0 by onHide; once it is above 1, hides are scheduled after 100 ms instead of 1000
	 * ms.
	 */
	private int showCount = 0;//显示loading的次数

	public LoadingView(Context context) {
		super(context);
		initView(context);
	}
	
	private void initView(Context context){
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		setLayoutParams(params);
		setBackgroundResource(R.color.detail_page_bg_color);
		LayoutInflater.from(context).inflate(R.layout.buffer_center, this, true);	
		backgroundSmallLayout=(FrameLayout) findViewById(R.id.background_small);
		ImageView loading = (ImageView) findViewById(R.id.loading);
        Animation rotateAnimation = AnimationUtils.loadAnimation(getContext(),
                R.anim.clockwise_rotation);
        // The rotation loops forever and is started only once, here, so the spinner keeps turning
        // whenever the view is visible.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        loading.startAnimation(rotateAnimation);
		loadingText = (TextView) findViewById(R.id.text);		
	}
	@Override
	public void onTimeChanged(int pos, int duration, int process) {
		super.onTimeChanged(pos, duration, process);
		// Hides the mask only when playback has really moved forward: no seek is pending, the
		// previous position is known and positive, and that position is neither the buffer start
		// nor the stored seek percent. Example: buffering starts at 5000, so bufferStartPosition
		// is 5000; a tick at 6000 is ignored because lastPosition is still 5000, and the next tick
		// at 7000 hides the mask.
		if (!errored && lastPosition > 0 && lastPosition < pos &&
			lastPosition != bufferStartPosition && lastPosition != errorCode) {
			showLoading(false);
		}
		this.lastPosition = pos;
	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		super.onPrepared(mp);
		showLoading(false);
	}
	@Override
	public void onSeeking(MediaPlayer mp, int percent) {
		super.onSeeking(mp, percent);
		// The buffering percent is stored as errorCode and errored is set, so onTimeChanged stops
		// hiding the view until onPreparing or onSeekComplete clears it.
		this.errorCode = percent;
		this.errored = true;
		showLoading(true);
	}
	
	@Override
	public void onPreparing(MediaPlayer mp, boolean playing) {
		super.onPreparing(mp, playing);
		// Clears everything left from the previous item so stale positions cannot block or trigger
		// a hide.
		lastPosition = -1;
		errorCode = -1;
		bufferStartPosition = -1;
		errored = false;
		buffering = false;
		showLoading(true);
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		super.onInfo(mp, what, extra);
		switch (what) {
		case MediaPlayer.MEDIA_INFO_BUFFERING_START:
			// Saves where playback stalled so onTimeChanged skips the tick that only leaves this
			// position.
			this.bufferStartPosition = lastPosition;
			showLoading(true);
			buffering = true;
				break;
		case MediaPlayer.MEDIA_INFO_BUFFERING_END:			
			showLoading(false);
			buffering = false;
			break;
		default:
			break;
		}
		return false;
	}
	
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		super.onSeekComplete(mp);
		errored = false;
		// If buffering is still in progress when a seek ends, the mask stays up until
		// BUFFERING_END.
		if (!buffering) {
			showLoading(false);
		}
	}

	@Override
	public void onShownChanged(boolean shown) {
		super.onShownChanged(shown);		
		if (shown) {//显示LoadingView
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
			setLayoutParams(params);
			setBackgroundResource(R.color.detail_page_bg_color);
			backgroundSmallLayout.setVisibility(View.GONE);
		} else {//隐藏LoadingView
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
			// A splash image is used behind the mask only when AppUtils.getHeapSize() reports more
			// than 256; otherwise a plain colour is used.
			if (AppUtils.getHeapSize() > 256){
				setBackgroundResource(R.drawable.play_splash);
			} else {
				setBackgroundResource(R.color.detail_page_bg_color);
			}
			backgroundSmallLayout.setVisibility(View.VISIBLE);
		}		
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public boolean onKeyDown2(KeyEvent e) {
		return false;
	}
	@Override
	public boolean onKeyUp2(KeyEvent e) {
		return false;
	}
	@Override
	public void onShow() {	}
	@Override
	public void onHide() {//重置显示次数
		showCount = 0;
	}
	
	@Override
	public void onStart(MediaPlayer player) {
		super.onStart(player);
		// The background is cleared once playback starts, so the video is not covered.
		this.setBackgroundResource(0);
	}
	/**
	 * 销毁定时器
	 */
	@Override
	public void destroy() {
		super.destroy();
		cancelBufferTimer();
	}

	@Override
	public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
		return ViewAnimatorEx.AnimationDirection.NONE;
	}

	@Override
	public int getMaskGravity() {
		return Gravity.CENTER;
	}
	/**
	 * 取消延迟任务计时器
	 */
	protected void cancelBufferTimer(){
        if (bufferTimer != null) {
            bufferTimer.cancel();
            bufferTimer = null;
        }
	}

	/**
	 * 延迟任务
	 */
	protected void scheduleRunnable(final Runnable bufferRunnable,long minDelay){
		// Cancelling first lets a newer show or hide replace a pending one; for example, a show
		// followed by a hide within a second leaves only the hide to run.
		cancelBufferTimer();	
        bufferTimer = new Timer();
        bufferTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the timer's own thread, so the work is posted back to the
                // view's UI thread.
                post(bufferRunnable);
            }
        }, minDelay);
	}

	public void showLoading(final boolean doShow){
		if(Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_XSJ){
			setMaskVisible(doShow, R.string.player_mask_buffer_loading);
		} else {
			// Example: the first show makes showCount 1, so the next hide waits 1000 ms; after a
			// second show (count 2), hides wait only 100 ms until onHide resets the count.
			long delay = 1000;
			if(doShow) {
				showCount ++;
			} else {
				//多次显示后迅速关闭loading显示
				if(showCount > 1) {
					delay = 100;
				}
			}
			
            //设置TimerTask
			scheduleRunnable(new Runnable() {
				@Override
				public void run() {
					// show/dismiss
					setMaskVisible(doShow, R.string.player_mask_buffer_loading);
				}
			},delay);
		}
	}

    public void setText(String msg) {
        loadingText.setText(msg);
    }

    public void setText(int resId) {
        loadingText.setText(resId);
    }

    public void setMaskVisible(boolean visible, int resId) {//设置显示与隐藏
        if (visible) {
            setText(resId);
            // The mask is addressed by this view's id, so show and hide act only on this child.
            getPlayMask().show(getId());
        } else {
			getPlayMask().hide(getId());
        }
    }



}
