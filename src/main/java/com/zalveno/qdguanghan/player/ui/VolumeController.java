/*
 * Shows a vertical volume bar on the right of the player and maps the music stream's volume onto a
 * fixed scale of 0 to 20 steps. Volume keys change currentVolume one step at a time, throttled
 * while a key is held, and setVolume pushes each value to the bar, the label and the AudioManager.
 * The mute flag and the last level before muting are kept in the volume_pref shared preferences,
 * so they survive restarts. They are re-applied at construction on every channel except CVTE. A
 * broadcast receiver follows outside volume changes and moves the bar; destroy must be called to
 * unregister it.
 */
package com.zalveno.qdguanghan.player.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.playerbase.PlayMaskChildBase;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.player.PlayMask;
import com.zalveno.qdguanghan.player.ui.widget.CustomSeekBar;
import com.zalveno.tvui.utils.Log;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class VolumeController extends PlayMaskChildBase {
    private CustomSeekBar seekBar = null;
    private TextView valueText = null;
    /**
     * Volume on the 0–20 scale, not in stream units.
     */
    private int currentVolume = 0;
    private float maxVolume;
    private AudioManager audioManager = null;
    private VolumeReceiver receiver = null;
    /**
     * keyPressed and lastKeyTime throttle held volume keys; onKeyUp clears keyPressed.
     */
    private boolean keyPressed = false;
    private long lastKeyTime = 0;

    public VolumeController(Context context) {
        super(context);

        initView(context);
    }

    class VolumeReceiver extends BroadcastReceiver {

        /**
         * Last stream volume seen, so repeated broadcasts at an unchanged level are ignored.
         */
        private int lastVolume;
        private Context context;

        public void unregister() {
            context.unregisterReceiver(this);

        }

        public void register(Context context) {
            this.context = context;
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.media.VOLUME_CHANGED_ACTION");
            this.context.registerReceiver(this, filter);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (audioManager != null
                    && "android.media.VOLUME_CHANGED_ACTION".equals(intent
                    .getAction())) {
                int currVolume = audioManager
                        .getStreamVolume(AudioManager.STREAM_MUSIC);
                if (lastVolume == currVolume) {
                    return;
                }
                lastVolume = currVolume;
                Log.d("VolumeReceiver", "currMediaVolume = " + currVolume);
                // Converts stream units to the 20-step scale: with a maximum of 15, a level of 9
                // gives 180 / 15.0 = 12. Only the bar moves; currentVolume is left as it is.
                int realVolume = (int) (currVolume * 20 / maxVolume);
                seekBar.setProgress(realVolume);
            }

        }

    }

    private void initView(Context context) {
        receiver = new VolumeReceiver();
        // Registered against the given context here and unregistered only in destroy.
        receiver.register(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.TOP | Gravity.RIGHT;
        setLayoutParams(params);
        LayoutInflater.from(context).inflate(
                R.layout.layout_controller_volume, this, true);

        seekBar = (CustomSeekBar) findViewById(R.id.volume_seekbar);
        seekBar.setOrientation(LinearLayout.VERTICAL);
        seekBar.setMax(20);
        valueText = (TextView) findViewById(R.id.volume_value);

        // The context must be an Activity, since it is cast to bind the hardware volume keys to
        // the music stream.
        setFocusable(true);
        ((Activity) context)
                .setVolumeControlStream(AudioManager.STREAM_MUSIC);
        audioManager = (AudioManager) context
                .getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager
                .getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audioManager
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        // Scales to 20 steps with truncation: with a maximum of 15 and a level of 7, 7 / 15 * 20 =
        // 9.33, which gives 9.
        currentVolume = (int) (currentVolume / maxVolume * 20);

        if (Config.getInstance().getChannelEnum() != ChannelEnum.CHANNEL_CVTE) {
            boolean isMute = getContext()
                    .getSharedPreferences("volume_pref", Context.MODE_PRIVATE)
                    .getBoolean("volume_pref_mute", false);
            // Re-applies the stored mute flag without restoring a saved level; when not muted,
            // this also writes the current step back to the stream.
            setMuteState(isMute, false);
        }
    }

    private void applyMute(boolean mute, boolean syncVolume) {
        setMuteState(mute, syncVolume);
    }

    private void setMuteState(boolean mute, boolean syncVolume) {
        SharedPreferences sp = getContext().getSharedPreferences("volume_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("volume_pref_mute", mute);
        // The pre-mute level is saved only on the first mute, so muting twice cannot overwrite it
        // with 0. For example, at step 12 the first mute stores 12 and sets the volume to 0.
        if (mute) {
            if (!sp.getBoolean("volume_pref_mute", false)) {
                editor.putInt("volume_pref_value", currentVolume);
            }
            currentVolume = 0;
            refreshSeekBar(false);
        } else {
            // With syncVolume, as toggleMute passes it, the saved level comes back. The volume-key
            // path passes false, so unmuting by key starts from the muted value 0 and the press
            // then adds one step.
            if (syncVolume) {
                currentVolume = sp.getInt("volume_pref_value", currentVolume);
            }
            refreshSeekBar(true);
        }
        // Runs in both branches, so muting drives the stream to 0 and unmuting writes the restored
        // step back.
        setVolume(currentVolume);
        editor.commit();
    }

    private void setVolume(int volume) {
        seekBar.setProgress(volume);
        // Maps the step back to stream units with truncation: step 12 with a maximum of 15 gives
        // 15 * 0.6 = 9. It passes no flags.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (maxVolume * ((float) volume / 20)), 0);
        valueText.setText(volume + "");
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public boolean onKeyDown2(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case 91:
            case 164:
                // The volume keys and the two raw key codes are consumed on key down, except on
                // the coocaa channel, where they pass on.
                if (Config.getInstance().getChannelCode().equals("coocaa")) {
                    return false;
                } else {
                    return true;
                }
        }
        return false;
    }

    @Override
    public void onShow() {
        requestFocus();
        // Shows the prompt header too and arms a hide timer for this panel and the header.
        this.setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
        getPlayMask().show(PlayMask.getPromptHeaderId());
    }

    public void refreshSeekBar(boolean auto) {
        seekBar.setMax(20);

        seekBar.requestLayout();
    }

    @Override
    public boolean onKeyUp2(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                return true;

            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                return true;
            case 91:
            case 164:
                return true;
        }
        return false;
    }

    @Override
    public void onHide() {
        clearFocus();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            int keyCode = event.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                cancelTimer();
                // Back is handled on key down: the timer is cancelled, then this panel and the
                // prompt header are hidden together.
                getPlayMask().hide(getId(), PlayMask.getPromptHeaderId());
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_MUTE || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
                toggleMute();
                this.setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
                return true;
            }

            int symbol = 1;
            // VOLUME_DOWN sets symbol to -1 and falls through into the UP case, so one block
            // handles both directions.
            switch (keyCode) {
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                    symbol = -1;
                case KeyEvent.KEYCODE_VOLUME_UP:
                    this.setHideMeTimer(getId(), PlayMask.getPromptHeaderId());
                    SharedPreferences sp = getContext().getSharedPreferences("volume_pref", Context.MODE_PRIVATE);
                    boolean isMute = sp.getBoolean("volume_pref_mute", false);
                    if (isMute) {
                        applyMute(false, false);
                    }
                    // while the key is held, change the volume at most once every 200 ms
                    boolean shouldChange = false;
                    // A first press always changes the volume. keyPressed then stays true until
                    // onKeyUp, so repeats of a held key must pass the time check.
                    if (!keyPressed || 200 < System.currentTimeMillis() - lastKeyTime) {
                        shouldChange = true;
                        lastKeyTime = System.currentTimeMillis();
                    }
                    if (shouldChange && currentVolume >= 0 && currentVolume <= 20) {
                        // Clamped to 0–20: at 20 an up press gives min(20, 21) = 20, equal to the
                        // current value, so setVolume is skipped.
                        int changedVolume = Math.max(0, Math.min(20, currentVolume + symbol * 1));
                        if (currentVolume != changedVolume) {
                            currentVolume = changedVolume;
                            setVolume(currentVolume);
                        }
                    }
                    keyPressed = true;
                    return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    public void destroy() {
        super.destroy();
        if (receiver != null) {
            receiver.unregister();
        }
    }

    @Override
    public ViewAnimatorEx.AnimationDirection getMaskAnimDirection() {
        return ViewAnimatorEx.AnimationDirection.LEFT;
    }

    @Override
    public int getMaskGravity() {
        return Gravity.RIGHT;
    }

    public void toggleMute() {
        SharedPreferences sp = getContext().getSharedPreferences("volume_pref", Context.MODE_PRIVATE);
        boolean isMute = sp.getBoolean("volume_pref_mute", false);
        applyMute(!isMute,true);
    }

    /**
     * Only releases of the volume keys end the held-key state; all other releases go to the base
     * class.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_VOLUME_UP:
                keyPressed = false;
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
