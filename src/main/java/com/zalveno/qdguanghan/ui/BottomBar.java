/*
 * Bottom strip of ad images made of one bottom picture and a row of top pictures, filled through
 * Glide from the ad list cached in DataManager. It inflates its layout either into itself or, when
 * built with inflated set to true, into a separate view that the caller takes from getLayoutView.
 * In both cases init ends with loadAds, which does nothing on later calls once it has found data.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.tools.glide.GlideApp;

public class BottomBar extends LinearLayout {
    private Context context;

    private LinearLayout topImageLayout;
    private ImageView bottomImageView;

    /**
     * Must hold its final value before init runs; only the boolean constructor sets it to true.
     */
    private boolean inflated = false;
    private View layoutView;

    private boolean adsLoaded = false;

    public BottomBar(Context context) {
        super(context);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public BottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public BottomBar(Context context, boolean inflated) {
        super(context);
        // Assigned after super but before init, so init takes the detached-layout branch.
        this.inflated = inflated;
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        if(inflated) {
            // With a null root the layout is not attached to this bar; getLayoutView hands it to
            // the caller instead, and the extra top margin is applied only in this mode.
            this.layoutView = inflate(context, R.layout.activity_main_bottom_bar, null);
            topImageLayout = (LinearLayout) this.layoutView.findViewById(R.id.topImageLayout);
            bottomImageView = (ImageView) this.layoutView.findViewById(R.id.bottomImageView);
            ((LayoutParams)topImageLayout.getLayoutParams()).topMargin = getResources().getDimensionPixelOffset(R.dimen.d_20dp);
            topImageLayout.requestLayout();
        } else {
            LayoutInflater.from(context).inflate(R.layout.activity_main_bottom_bar, this);
            topImageLayout = (LinearLayout) findViewById(R.id.topImageLayout);
            bottomImageView = (ImageView) findViewById(R.id.bottomImageView);
        }
        loadAds();
    }

    public void loadAds() {
        final String adPosition4 = "54";
        final String adPosition3 = "53";

        GetADsData data = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (data == null) return;

        // The flag is set before the loop, so a failure midway is not retried, and any later call
        // with data returns here.
        if (adsLoaded) return;

        adsLoaded = true;

        try {
            int topImageIndex3 = 0;
            for (GetADsData.Content content : data.getContents()) {
                // Every position 54 ad targets the same bottom image, so each later request into
                // it replaces the earlier one.
                if (adPosition4.equals(content.getPosition())) {
                    GlideApp.with(context)
                            .load(content.getImageUrl())
                            .into(bottomImageView);
                } else if (adPosition3.equals(content.getPosition())) {
                    // Position 53 ads fill the top row's children in list order and must be
                    // ImageViews; ads beyond the child count are skipped, e.g. with three children
                    // the fourth and fifth are ignored.
                    if (topImageIndex3 < topImageLayout.getChildCount()) {
                        ImageView imageView3 = (ImageView) topImageLayout.getChildAt(topImageIndex3);
                        GlideApp.with(context)
                                .load(content.getImageUrl())
                                .into(imageView3);
                        topImageIndex3++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public View getLayoutView() {
        // Null when the bar inflated its layout into itself.
        return inflated ? layoutView : null;
    }
}
