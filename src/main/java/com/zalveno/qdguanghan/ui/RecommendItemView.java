/*
 * Binds one content record to an inflated poster layout and, on click, turns that record into a
 * page item through PageItemFactory and plays it. setData can be called again on the same view.
 * Each call resets the title and the image, so one view can be reused for another record.
 */
package com.zalveno.qdguanghan.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;

/**
 * One poster of the recommendation fallback screen: the content's picture and title; OK opens the
 * content the way its page item does.
 */
public class RecommendItemView extends RelativeLayout implements View.OnClickListener {
    private ImageView imageView;
    private TextView titleView;
    private GetContentListData.Content content;

    public RecommendItemView(Context context) {
        super(context);
        // Focusable and clickable so that the remote's OK key reaches onClick through the listener
        // set below.
        setFocusable(true);
        setClickable(true);
        setBackgroundResource(R.drawable.item_bg_selector);
        LayoutInflater.from(context).inflate(R.layout.item_recommend, this, true);
        imageView = (ImageView) findViewById(R.id.recommend_item_image);
        titleView = (TextView) findViewById(R.id.recommend_item_title);
        setOnClickListener(this);
    }

    public void setData(GetContentListData.Content content) {
        this.content = content;
        titleView.setText(content == null ? "" : content.getTitle());
        // Cleared before loading, so a reused view never keeps the previous record's picture while
        // Glide loads or when this record has no picture at all.
        imageView.setImageDrawable(null);
        if (content == null) {
            return;
        }
        // The poster URL wins. The plain image URL is used only when the poster URL is null or
        // empty.
        String url = content.getPosterUrl();
        if (TextUtils.isEmpty(url)) {
            url = content.getImageUrl();
        }
        if (!TextUtils.isEmpty(url)) {
            try {
                Glide.with(getContext()).load(url).into(imageView);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public GetContentListData.Content getData() {
        return content;
    }

    @Override
    public void onClick(View v) {
        if (content == null) {
            return;
        }
        IPageItem item = PageItemFactory.getInstance().createItem(content, getContext());
        if (item != null) {
            item.play();
        }
    }
}
