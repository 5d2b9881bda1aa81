/*
 * A FrameLayout that logs its own focus changes and logs each key event before passing it
 * unchanged to the superclass. It reports itself as the focus position view, with a scale of 1.0
 * in both directions and 0 for round focus resource and radius. setPlayView only stores the player
 * view it is given.
 */
package com.zalveno.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.tvui.widget.IFocusPosScale;

public class PlayFrame extends FrameLayout implements View.OnFocusChangeListener, IFocusPosScale {

    public PlayFrame(Context context) {
        super(context);
        // Registered in every constructor, so onFocusChange logs each change.
        this.setOnFocusChangeListener(this);
    }

    public PlayFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnFocusChangeListener(this);
    }

    public PlayFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnFocusChangeListener(this);
    }
    private PlayViewV2 playView;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("TAG:PlayFrame", "QMSG:dispatchKeyEvent: Called============================" + event);
        // Volume keys, the centre key and all other keys go to the superclass the same way; the
        // branches differ only in which return is reached.
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_MUTE) {
            return super.dispatchKeyEvent(event);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            return super.dispatchKeyEvent(event);
        }
        return super.dispatchKeyEvent(event);

    }

    @Override
    public float getScaleRatioX() {
        return 1.0F;
    }

    @Override
    public float getScaleRatioY() {
        return 1.0F;
    }

    @Override
    public int getRoundFocusRes() {
        return 0;
    }

    @Override
    public int getRoundRadius() {
        return 0;
    }

    @Override
    public View getFocusPosView() {
        return this;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        Log.i("TAG:PlayFrame", "QMSG:onFocusChange: playFrame" + hasFocus);
    }

    public void setPlayView(PlayViewV2 playView) {
        this.playView = playView;
    }
}
