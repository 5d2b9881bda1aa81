/*
 * Builds its buttons in onCreate from the first content of the detail data and places them in a
 * RowWrapLayout inside the scroll view, so they wrap into rows. Each button's tag carries its
 * zero-based index, which onClick stores before dismissing. show resets the stored index, so a
 * reused dialog reports only a pick made while it is showing this time.
 */
package com.zalveno.qdguanghan.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zalveno.appbase.prj.bmtv.model.GetContentDetailData;
import com.zalveno.qdguanghan.R;

/**
 * Episode picker of a series: one button per available episode (the current episode count, else
 * the total). Picking one closes the dialog; getSelectedIndex then gives the zero-based episode,
 * or -1 when the dialog was closed without a pick.
 */
public class SeriesDialog extends Dialog implements View.OnClickListener {
    private final GetContentDetailData detailData;
    private int selectedIndex = -1;
    private RowWrapLayout episodeLayout;

    public SeriesDialog(Context context, GetContentDetailData detailData) {
        super(context, R.style.dialog);
        this.detailData = detailData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_series);
        TextView titleView = (TextView) findViewById(R.id.series_dialog_title);
        ScrollView scrollView = (ScrollView) findViewById(R.id.series_dialog_scroll);
        episodeLayout = new RowWrapLayout(getContext());
        scrollView.addView(episodeLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        GetContentDetailData.Content content = null;
        // With null data or an empty content list, no title is set and no buttons are made.
        if (detailData != null && detailData.getContents() != null && !detailData.getContents().isEmpty()) {
            content = detailData.getContents().get(0);
        }
        int count = 0;
        if (content != null) {
            titleView.setText(content.getTitle());
            count = toInt(content.getCurrentEpisode());
            // A current count that is 0, negative or unparsable falls back to the total. If both
            // fail, the dialog has no buttons.
            if (count <= 0) {
                count = toInt(content.getTotalEpisodes());
            }
        }
        int size = getContext().getResources().getDimensionPixelSize(R.dimen.d_70dp);
        int margin = getContext().getResources().getDimensionPixelSize(R.dimen.d_5dp);
        for (int i = 0; i < count; i++) {
            Button button = new Button(getContext());
            button.setText(String.valueOf(i + 1));
            button.setTag(i);
            button.setFocusable(true);
            button.setBackgroundResource(R.drawable.item_bg_selector);
            button.setOnClickListener(this);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            episodeLayout.addView(button, params);
        }
        if (episodeLayout.getChildCount() > 0) {
            // Focus goes to episode 1 so the remote can move from there.
            episodeLayout.getChildAt(0).requestFocus();
        }
    }

    /**
     * Parses any value through its trimmed string form. " 12 " gives 12, while null (read as
     * "null"), empty or non-numeric text gives 0.
     */
    private static int toInt(Object value) {
        try {
            return Integer.parseInt(String.valueOf(value).trim());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public void show() {
        selectedIndex = -1;
        super.show();
    }

    @Override
    public void onClick(View v) {
        // The tag set in onCreate is an Integer, so it unboxes to the index: button "3" stores 2.
        selectedIndex = (Integer) v.getTag();
        dismiss();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }
}
