/*
 * Shows one carousel slide as an image and, on click, turns its content into a screen to open.
 * setData stores the content and loadImage fetches its large image through Glide, so loadImage
 * only has something to load after setData. onClick picks a target by content type: a playable,
 * flash-sale or gallery submenu, a shop detail or a web link. When none of those yields an intent,
 * the click records history, gives the content's own action the first try and falls back to the
 * player.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalveno.appbase.prj.bmtv.model.GetContentListData.Content;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu;
import com.zalveno.appbase.prj.bmtv.model.GetMenuData.Menu.ActType;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.activity.HDGalleryActivity;
import com.zalveno.qdguanghan.activity.LimitedShoppingActivity;
import com.zalveno.qdguanghan.activity.LinkActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.player.PlayInfoFactory;
import com.zalveno.widget.CarouselView;

public class CarouselItemView extends ImageView implements View.OnClickListener {
    /**
     * Only stored and handed back here; this class never reads it itself.
     */
    private CarouselView parentView;
    private Context context;
    private Content content;

    public CarouselItemView(Context context) {
        super(context);
        setContext(context);
    }

    /**
     * Registering the view as its own click listener at construction makes every slide clickable
     * without outside wiring.
     */
    private void setContext(Context context) {
        this.context = context;
        setOnClickListener(this);
    }

    public void loadImage() {
        try {
            // Width and height stay zero until the view has been laid out.
            int width = getWidth();
            int height = getHeight();
            // After layout the image is decoded at the view's measured size; before layout Glide
            // loads it without that size override.
            if (width > 0)
                Glide.with(context).load(content.getLargeImageUrl()).apply(new RequestOptions()
                        .placeholder(R.drawable.item_default_pic)
                        .error(R.drawable.item_default_pic)
                        .dontAnimate().override(width, height)
                ).into(this);
            else
                Glide.with(context).load(content.getLargeImageUrl()).apply(new RequestOptions()
                        .placeholder(R.drawable.item_default_pic)
                        .error(R.drawable.item_default_pic)
                ).into(this);
        } catch (Exception e) {
            // Load failures, including a call made before setData while content is still null, are
            // printed and the view keeps whatever it showed.
            e.printStackTrace();
        }
    }

    public CarouselView getParentView() {
        return parentView;
    }

    @Override
    public void onClick(View v) {
        // Clicks on a slide with no data do nothing.
        if (content == null) {
            return;
        }
        Intent intent = null;
        switch (content.getContentType()) {
            case SUBMENU:
                Menu menu = content.getMenu();
                // A submenu that is not playable, not a flash sale and not a gallery leaves the
                // intent null, so it falls through to the history-and-player path below.
                if (menu != null) {
                    if (menu.isPlayable())
                        intent = PlayInfoFactory.getInstance().createIntent(
                                context,
                                content.getId(),
                                content.getTitle(),
                                content.getContentType(),
                                0,
                                0,
                                0,
                                "",
                                "",
                                ""
                        );
                    else if (menu.getActType() == ActType.FLASHSALE) {
                        intent = new Intent(context, LimitedShoppingActivity.class);
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getId());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getParentId());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getTitle());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.BACKGROUND", menu.getBackgroundUrl());
                    } else if (menu.isGallery()) {
                        intent = new Intent(context, HDGalleryActivity.class);
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.ID", menu.getId());
                        // The gallery gets the menu's own id as its parent id, where the
                        // flash-sale branch passes the menu's real parent id.
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID", menu.getId());
                        intent.putExtra("com.zalveno.qdguanghan.activity.MENU.TITLE", menu.getTitle());
                    }

                }
                break;
            case SHOP:
                intent = new Intent();
                intent.setClass(context, ShopDetailActivityV2.class);
                intent.putExtra("contentid", content.getId());
                break;
            // Of the intents built in this switch, only the link intent adds
            // FLAG_ACTIVITY_NEW_TASK.
            case URL:
                intent = new Intent(context, LinkActivity.class);
                intent.putExtra("linkUrl", content.getLinkUrl());
                intent.putExtra("contentID", content.getId());
                intent.putExtra("contentName", content.getTitle());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
            default:
                break;
        }
        if (intent == null) {
            // History is saved only on this fallback path, so shop, link and handled-submenu
            // clicks leave no record.
            if (!TextUtils.isEmpty(content.getTitle())) {
                HFRecordContent record = HFRecordContent.fromListContent("history", content);
                HFRecordManager.saveRecord(context, record);
            }

            // The player opens when the content has no action or when its action returns false; an
            // action that returns true ends the click here.
            if (content.getAction() != null ? !content.getAction().perform(context) : true) {
                intent = PlayInfoFactory.getInstance().createIntent(
                        context,
                        content.getId(),
                        content.getTitle(),
                        content.getContentType(),
                        0,
                        0,
                        0,
                        "",
                        "",
                        ""
                );
                intent.putExtra("startByRecommend", false);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }

        if (intent != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Only stores the content; the image is not reloaded until loadImage is called.
     */
    public void setData(Content _content) {
        content = _content;
    }

    public void setParentView(CarouselView parentView) {
        this.parentView = parentView;
    }
}
