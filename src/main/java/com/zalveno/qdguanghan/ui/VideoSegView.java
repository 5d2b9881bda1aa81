/*
 * Inflates a focusable row, fills it from a parsed SubRip subtitle, and on click hands the stored
 * play info to the stored PlayViewV2. A click does nothing until setData has supplied both the
 * player and the play info. The subtitle is kept only for display and for getSubtitle.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalveno.playerbase.IPlayInfo;
import com.zalveno.playerbase.utils.SubRipParser;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.player.PlayViewV2;

import java.util.Locale;

/**
 * One segment of a product video in the detail preview: its subtitle text and start time. OK
 * plays the video in the preview's player from that segment (the play info carries the offset).
 */
public class VideoSegView extends RelativeLayout implements View.OnClickListener {
    private TextView timeView;
    private TextView textView;
    private SubRipParser.Subtitle subtitle;
    private PlayViewV2 playView;
    private IPlayInfo playInfo;

    public VideoSegView(Context context) {
        super(context);
        init(context);
    }

    public VideoSegView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.item_bg_selector);
        LayoutInflater.from(context).inflate(R.layout.view_video_seg, this, true);
        timeView = (TextView) findViewById(R.id.video_seg_time);
        textView = (TextView) findViewById(R.id.video_seg_text);
        setOnClickListener(this);
    }

    public void setData(SubRipParser.Subtitle subtitle, PlayViewV2 playView, IPlayInfo playInfo) {
        this.subtitle = subtitle;
        this.playView = playView;
        this.playInfo = playInfo;
        if (subtitle != null) {
            // start is in milliseconds and is shown as minutes:seconds, so 75500 gives 75 s, shown
            // as "01:15". Minutes are not capped at 59 and are padded to at least two digits, so
            // 7500000 ms shows as "125:00".
            long seconds = subtitle.start / 1000;
            timeView.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
            textView.setText(subtitle.text);
        } else {
            // A null subtitle empties both texts, so a reused row shows nothing stale.
            timeView.setText("");
            textView.setText("");
        }
    }

    public SubRipParser.Subtitle getSubtitle() {
        return subtitle;
    }

    @Override
    public void onClick(View v) {
        if (playView != null && playInfo != null) {
            playView.playWithInfo(playInfo);
        }
    }
}
