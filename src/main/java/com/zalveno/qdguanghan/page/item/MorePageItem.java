/*
 * Represents a "more" tile that opens a category screen for a menu. For view type 0, getView
 * builds a MorePosterView, and other types go to the superclass. Clicking the poster calls play,
 * which starts CategoryActivity with the menu's id, parent id and title. refreshPosterView takes
 * the menu, product count and image URL from content and, once getView has built the poster, fills
 * in its title, count text and image.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.CategoryActivity;
import com.zalveno.qdguanghan.ui.MorePosterView;

public class MorePageItem extends ContentPageItem{

    /**
     * Set by the four-argument constructor and replaced from content in refreshPosterView; play
     * does nothing while it is null.
     */
    private GetMenuData.Menu menu;
    /**
     * Only assigned in getView for view type 0; until then refreshPosterView updates the fields
     * but touches no view.
     */
    private MorePosterView posterView;
    private String imageUrl;
    private String productCount;
    public MorePageItem(GetMenuData.Menu menu, Context context) {
        this(null, context, 1, 1);
    }

    public MorePageItem(GetMenuData.Menu menu, Context context, int totalColumn, int reuseSize) {
        super(null, context);
        this.menu = menu;
    }


    @Override
    public View getView(int convertViewType, View convertView) {
        // Type 0 ignores convertView and builds a fresh poster on every call, so refreshPosterView
        // only updates the most recently built one.
        if (convertViewType == 0) {
            posterView = new MorePosterView(context);
            posterView.setOnClickListener(v -> play());
            return posterView;
        } else {
            return super.getView(convertViewType, convertView);
        }
    }

    @Override
    public String getImageUrl(int column, int totalColumn) {
        String imageurl = "";
        if (column > totalColumn) {
            imageurl = menu.getLargeImageUrl();
        }
        if (column < totalColumn) {
            imageurl = menu.getSmallImageUrl();
        }
        return imageurl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public String getTitle() {
        return context.getString(R.string.more);
    }

    @Override
    public String getContentId() {
        return "more";
    }

    @Override
    public boolean play() {
        // Returns true whether or not an activity was started, so a null menu is still reported as
        // handled.
        if (menu != null) {
            Intent intent = new Intent(context, CategoryActivity.class);
            intent.putExtra("startByRecommend", isByRecommend());
            intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getId());
            intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getParentId());
            intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getTitle());
            context.startActivity(intent);
        }
        return true;
    }

    @Override
    protected void refreshPosterView() {
        if (content == null) {
            return;
        }
        // Overwrites the menu given to the constructor, so after a refresh play opens the
        // content's menu.
        menu = content.getMenu();
        productCount = content.getProductCount();
        setImageUrl(content.getImageUrl());
        if (posterView != null) {
            posterView.getTitleView().setText(getTitle());
            posterView.getSubTitleView().setText(context.getString(R.string.product_count_tips, productCount));
            // Only URLs beginning with "http", which includes https, are loaded; an empty or other
            // value leaves a plain default background colour instead.
            if (!TextUtils.isEmpty(imageUrl) && imageUrl.startsWith("http")) {
                try {
                    // The same default picture is shown while loading and when the load fails.
                    RequestOptions options = new RequestOptions().
                            placeholder(R.drawable.item_default_pic).
                            error(R.drawable.item_default_pic);
                    Glide.with(context).
                            load(imageUrl).
                            apply(options).
                            into(posterView.getForegroundView());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                posterView.getForegroundView().setBackgroundColor(context.getResources().getColor(R.color.item_default_bg));
            }
        }
    }

    public void setProductCount(String productCount) {
        this.productCount = productCount;
    }
}
