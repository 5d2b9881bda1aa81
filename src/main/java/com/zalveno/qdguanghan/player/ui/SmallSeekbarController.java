/*
 * Shows a bottom seek bar with the current and total time, and moves the position in 30-second
 * steps on left, right and media keys. Playback updates through onTimeChanged keep the bar and
 * labels in step unless a user seek is pending. Each step updates the bar at once and posts a
 * delayed seek through seekHandler. A new step cancels the pending one, so only the last position
 * reaches the controller. Showing it also shows the prompt header, and both hide together on the
 * same timer or on back.
 */
package com.zalveno.qdguanghan.player.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.ui.widget.CustomSeekBar;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.MainPagePlayerMask;
import com.zalveno.tvui.widget.ViewAnimatorEx;

import java.util.Formatter;
import java.util.Locale;

public class SmallSeekbarController extends FooterController {

    private CustomSeekBar seekBar = null;
    private TextView currentTimeView = null;
    private TextView durationView = null;
    /**
     * True from the first step key until the delayed seek runs; while it is set, playback ticks do
     * not overwrite the chosen position.
     */
    private boolean userSeeking = false;
    
    /**
     * Last duration given to the bar; zero means no duration is known yet, which blocks stepping
     * and label updates.
     */
    private int duration = 0;
    private int progress = 0;

    /**
     * Message what 1 carries the target position in milliseconds as a boxed Integer. The seek runs
     * only when a controller is present; otherwise userSeeking stays set.
     */
    private Handler seekHandler = new Handler(){
    	public void handleMessage(Message msg) {
    		if(getPlayController() != null){
    			if(msg.what == 1){
        			int seekpos = (int) msg.obj;
        			getPlayController().seekTo(seekpos);
                    userSeeking = false;
        		}
    		}
    	}
    };
    
    public SmallSeekbarController(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Formats milliseconds as h:mm:ss when there is at least an hour, else as mm:ss. 3725000 ms is
     * 3725 s, giving 1:02:05, and 125000 ms gives 02:05. Fractions of a second are dropped.
     */
    private String formatTime(int timeMs) {
        int totalSeconds = (int) (timeMs / 1000.0f);
        int seconds = (int) (totalSeconds % 60.0f);
        int minutes = (int) ((totalSeconds / 60.0f) % 60.0f);
        int hours = totalSeconds / 3600;
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        return (hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes,
                                             seconds) : formatter.format("%02d:%02d", minutes,
                                                                         seconds)).toString();
    }

    private void updateTimeLabels(int position, int duration) {

        // Checks the field, which setProgressAndDuration assigns before calling here, so labels
        // stay unchanged until a positive duration arrives.
        if (this.duration > 0) {
            currentTimeView.setText(formatTime(position));
            durationView.setText(formatTime(duration));
        }
    }

    private void initViews(Context context){

    	seekBar = (CustomSeekBar) findViewById(R.id.progress_seekbar);
        currentTimeView = (TextView) findViewById(R.id.current_time);
        durationView = (TextView) findViewById(R.id.duration_time);
        this.setFocusable(true);
    }

    /**
     * Clamps the position to 0..duration before storing both fields and updating the bar and
     * labels; a position of -10000 becomes 0.
     */
    private void setProgressAndDuration(int position, int duration) {

        int progress = Math.max(0, position);
        progress = Math.min(duration, progress);

        this.duration = duration;
        this.progress = progress;

        seekBar.setMax(duration);
        seekBar.setProgress(progress);
        updateTimeLabels(progress, duration);
    }

    @Override
    public void onTimeChanged(int iCurrentPosition, int iTotalDuration, int iProgress) {
        iCurrentPosition = Math.max(0, iCurrentPosition);
        // Ticks with no positive duration, or that arrive during a user seek, are ignored;
        // negative positions count as zero.
        if (iTotalDuration > 0 && !userSeeking) {
            setProgressAndDuration(iCurrentPosition, iTotalDuration);
        }
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        boolean ret = false;
        // Reports the same keys that onKeyDown steps with as handled on key down.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public void onShow() {
        super.onShow();
        this.requestFocus();
        // One hide timer covers both this controller and the prompt header, which is shown
        // alongside it.
        setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
        getPlayMask().show(PlayMask.getPromptHeaderId());
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        boolean ret = false;
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:

            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:

            case KeyEvent.KEYCODE_BACK:

                ret = true;
                break;
        }
        return ret;
    }

    @Override
    public void onHide() {
        clearFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("SmallSeekbarController", "QMSG:dispatchKeyEvent: " + event);
        return super.dispatchKeyEvent(event);
    }

    /**
     * After auto hide, focus goes to the mask's default view; the cast requires a
     * MainPagePlayerMask.
     */
    @Override
    public void onAutoHide() {
    	((MainPagePlayerMask)getPlayMask()).defaultFocusView.requestFocus();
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
        boolean ret = false;
        Log.d("SmallSeekbarController", "QMSG:onKeyDown: ");

        // Starts as forward; the left, previous and rewind cases set it to -1 and fall through
        // into the shared step code.
        int stepDirection = 1;

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_MEDIA_REWIND:
                stepDirection = -1;
                // fall through: step backwards

            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_MEDIA_NEXT:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {

                // With no known duration the key is consumed without moving.
                if (duration == 0) {
                    return true;
                }

                setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
                userSeeking = true;
                seekHandler.removeMessages(1);
                // Steps 30000 ms from the bar's current value, not from the playing position. At
                // 100000 ms, three quick right presses give 130000, 160000 and 190000. A single
                // seekTo(190000) then follows one second after the last press.
                int newProgress = seekBar.getProgress() + 30 * 1000 * stepDirection;
                int length = seekBar.getMax();
                setProgressAndDuration(newProgress, length);
                // Uses the clamped field set just above, so a step past the end seeks to the
                // duration.
                Message seekMsg = seekHandler.obtainMessage(1, progress);
                seekHandler.sendMessageDelayed(seekMsg, 1000);

                ret = true;
            }
            break;
            
            // Back stops the timer, hides both views and returns focus to the mask's default view.
            case KeyEvent.KEYCODE_BACK:
            	cancelTimer();
                getPlayMask().hide(getId(), PlayMask.getPromptHeaderId());
    			((MainPagePlayerMask)getPlayMask()).defaultFocusView.requestFocus();
    			ret = true;
            	break;
        }
        return ret;
    }
}
