/*
 * Title strip that a MaskView carries. When the mask attaches it, the strip shows the mask's
 * current video title, or empty text when no video info is set.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.tvui.widget.ViewAnimatorEx;

public class MaskItemTitleView extends FrameLayout implements ViewAnimatorEx.IViewAnimatorExChildView {
    private TextView titleText;

    public MaskItemTitleView(Context context) {
        super(context);
        init();
    }



    private void init() {
        Log.i("TitleMaskView","init");
        // Every instance gets the same fixed id.
        setId(54321);
        LayoutInflater.from(getContext()).inflate(R.layout.view_cached_mask_title,this);
        titleText = findViewById(R.id.textView);
    }



    @Override
    public void onMaskAttached(ViewAnimatorEx skin) {
        // Only a MaskView supplies a title; with any other animator the text stays unchanged.
        if(skin instanceof MaskView){
            MaskView maskView = (MaskView) skin;
            IPlayVideoInfo playVideoInfo = maskView.getPlayVideoInfo();
            titleText.setText(playVideoInfo!=null?playVideoInfo.getTitle():"");
        }
    }

    @Override
    public void onMaskDetached(ViewAnimatorEx skin) {

    }
}
