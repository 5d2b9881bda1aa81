/*
 * A ViewAnimatorEx that owns one MaskItemTitleView, added at the top with downward animation, and
 * holds the video info that the title reads. The info should be set before the title is attached,
 * because the title reads it only in onMaskAttached.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zalveno.tvui.widget.ViewAnimatorEx;

public class MaskView extends ViewAnimatorEx{

    private IPlayVideoInfo playVideoInfo;


    private MaskItemTitleView titleView;

    public MaskView(Context context) {
        super(context);
        init();
    }

    public MaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        titleView = new MaskItemTitleView(getContext());
        addChildView(titleView,Gravity.TOP, AnimationDirection.DOWN);
    }

    public IPlayVideoInfo getPlayVideoInfo() {
        return playVideoInfo;
    }

    public void setPlayVideoInfo(IPlayVideoInfo playVideoInfo) {
        // Nothing is refreshed here; a title already shown keeps its old text until the next
        // attach.
        this.playVideoInfo = playVideoInfo;
    }
}
