/*
 * Runs an endless loading shimmer in which an image slides from the left edge of this frame to its
 * right edge while pulsing in opacity. startBlink and stopBlink share the animating flag, so
 * repeated starts don't stack animations. Widths come from the last measure pass, so the widget
 * should be measured before the blink starts.
 */
package com.zalveno.qdguanghan.player.ui.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalveno.qdguanghan.R;

public class LoadingBlinkWidget extends FrameLayout {
    private ImageView blinkView;
    /**
     * Guards startBlink against re-entry and is cleared only by stopBlink.
     */
    private boolean animating=false;
    public LoadingBlinkWidget(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public LoadingBlinkWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LoadingBlinkWidget(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context){
        LayoutInflater.from(context).inflate(R.layout.loading_blink, this);
        blinkView=(ImageView)findViewById(R.id.blink);
    }
    public void startBlink(){
        if(animating){
            return;
        }
        animating=true;
        // Measured widths are zero before the first measure pass, so the travel distance is zero
        // and the image only pulses in place.
        final int parentWidth = getMeasuredWidth();
        final int blinkWidth = blinkView.getMeasuredWidth();

        AnimationSet animationSet=new AnimationSet(true);
        // The travel distance keeps the image's right edge at the frame's right edge: a 500 px
        // frame and a 100 px image slide from 0 to 400.
        TranslateAnimation translateAnimation=new  TranslateAnimation(0,parentWidth-blinkWidth,0,0);
        translateAnimation.setInterpolator(new LinearInterpolator());
        translateAnimation.setRepeatCount(Animation.INFINITE);
        // One slide takes 1800 ms while the fade repeats every 600 ms, so there are three pulses
        // per pass.
        translateAnimation.setDuration(1800);
        animationSet.addAnimation(translateAnimation);

        AlphaAnimation alphaAnimation=new AlphaAnimation(0.6f,1);
        alphaAnimation.setDuration(600);
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        animationSet.addAnimation(alphaAnimation);


        animationSet.setRepeatCount(Animation.INFINITE);
        blinkView.startAnimation(animationSet);

    }
    public void stopBlink(){
        // Clearing the animation and dropping the flag lets the next startBlink build a fresh set.
        blinkView.clearAnimation();
        animating=false;
    }
}
