/*
 * Vertical footer holding a BottomBar and a focusable info text that opens InfoActivity when
 * clicked. updateAds reads the cached ad list, asks the bar to load its images and, for one
 * channel only, shows the text of position 30 ads.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.InfoActivity;
import com.zalveno.qdguanghan.data.ChannelEnum;
import com.zalveno.qdguanghan.data.DataManager;

public class BottomLayout extends LinearLayout {

    private TextView infoText;
    private BottomBar bottomBar;

    public BottomLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.activity_bottom_layout, this);
        setOrientation(VERTICAL);
        // Children get focus first; the layout takes focus only when none of them can.
        setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
        bottomBar = (BottomBar) findViewById(R.id.bottomBar);
        infoText = (TextView) findViewById(R.id.textView);
        // Stays hidden until updateAds finds a text ad.
        infoText.setVisibility(View.GONE);
        infoText.setFocusable(true);
        infoText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(new Intent(getContext(),
                        InfoActivity.class));
            }
        });
    }

    public void updateAds() {
        GetADsData data = (GetADsData) DataManager.getInstance().getData(GetADsData.class.getName());
        if (data == null)
            return;
        // Once the bar has loaded ads, later calls return without doing anything.
        bottomBar.loadAds();
        String textAdPosition = "30";
        if (Config.getInstance().getChannelEnum() == ChannelEnum.CHANNEL_SHARP) {
            for (GetADsData.Content ad : data.getContents()) {
                // When several ads match, the last one's text stays; nothing here hides the text
                // again.
                if (textAdPosition.equals(ad.getPosition())) {
                    infoText.setVisibility(View.VISIBLE);
                    infoText.setText(ad.getText());
                }
            }
        }
    }
}
