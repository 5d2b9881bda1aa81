/*
 * Maps content records to page item classes through one shared, eagerly built instance, so its
 * flags persist across every caller. createItem picks the class from the content type and, for
 * shop content, from flash-sale state, shop type and video URL. createItemByType builds an item
 * without content from a type string. Call order matters: the first embedded video gets the
 * embedded player until resetEmbedded, and a pending search or recommend flag must be set before
 * createItem to change the next shop video item.
 */
package com.zalveno.qdguanghan.page.item;

import android.content.Context;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;

public class PageItemFactory {
    private static PageItemFactory instance = new PageItemFactory();

    private PageItemFactory() {}

    public static PageItemFactory getInstance() {
        return instance;
    }

    /**
     * Once set, no other embedded video item is created until the home that holds it is destroyed
     * (resetEmbedded).
     */
    private boolean embeddedCreated = false;
    /**
     * Each pending flag is consumed by the next shop item with a non-empty video URL and cleared
     * after that one use; search wins when both are set.
     */
    private boolean searchPending = false;
    private boolean recommendPending = false;

    public IPageItem createItem(GetContentListData.Content content, Context context) {

        if (content == null) {
            return null;
        }

        // only the first embedded video content gets an embedded player item
        if (content.isEmbeddedVideo() && !embeddedCreated) {
            embeddedCreated = true;
            return new EmbeddedVideoPageItem(content, context);
        }

        switch (content.getContentType()) {
            case LIVE:
            case LIVECHANNEL:
                return new LiveVideoItem(content, context);
            case MOVIE:
            case TV:
                return new DetailPageItem(content, context);
            case SHOP:
                // Shop content is routed in this order: flash sale, then shop type 1, then a
                // non-empty video URL; a shop entry with an empty video URL stays a plain shop
                // item.
                if (!content.isFlashSale()) {
                    if (content.getShopType() == 1) {
                        return new ShopPageItem(content, context);
                    } else {
                        if (content.getVideoUrl().length() > 0) {
                            if (searchPending) {
                                SearchPosterItem item = new SearchPosterItem(content, context);
                                searchPending = false;
                                return item;
                            } else if (recommendPending) {
                                PlayRecommendItem item = new PlayRecommendItem(content, context);
                                recommendPending = false;
                                return item;
                            } else {
                                return new VideoPageItem(content, context);
                            }
                        } else {
                            return new ShopPageItem(content, context);
                        }
                    }
                } else {
                    return new FlashSalePageItem(content, context);
                }
            case VIDEO:
            case SHOW:
            case NEWS:
                return new VideoPageItem(content, context);
            case URL:
                return new LinkPageItem(content, context);
            case SUBMENU:
                return new SubMenuPageItem(content, context);
            default:
                return new UnknownPageItem(content, context);
        }
    }

    /**
     * Builds items without content from a type string and never reads or changes the pending or
     * embedded flags. Unlike createItem, SHOP maps to a video item here, and types such as MORE,
     * HISTORY or SCREEN_VIDEO are only built this way.
     */
    public IPageItem createItemByType(String type, Context context) {
        switch (GetContentListData.Content.ContentType.fromString(type)) {
            case VIDEO:
            case SHOW:
            case SHOP:
            case NEWS:
                return new VideoPageItem(null, context);
            case TV:
            case MOVIE:
                return new DetailPageItem(context);
            case LIVE:
            case LIVECHANNEL:
                return new LiveVideoItem(context);
            case SUBMENU:
                return new SubMenuPageItem(null, context);
            case URL:
                return new LinkPageItem(null, context);
            case SCREEN_VIDEO:
                return new PlayPageItem(null, context);
            case AUTO_RECOMMEND:
            case HISTORY:
            case FAVORITE:
                return new AutoRecommendPageItem(context);
            case LOGIN:
            case ADDRESS:
            case ABOUT:
            case FAV_MORE:
            case HISTORY_MORE:
            case FAV_EMPTY:
            case HISTORY_EMPTY:
                return new PersonalPageItem(context);
            case MORE:
                return new MorePageItem(null, context);
            case EMPTY:
            default:
                return new UnknownPageItem(null, context);
        }
    }

    /**
     * Lets the next embedded video content receive an embedded player item again.
     */
    public void resetEmbedded() {
        embeddedCreated = false;
    }

    public void setSearchPending(boolean searchPending) {
        this.searchPending = searchPending;
    }

    public void setRecommendPending(boolean recommendPending) {
        this.recommendPending = recommendPending;
    }
}
