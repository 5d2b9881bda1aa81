/*
 * Checks, for each kind of content, that the item PageItemFactory builds from it starts the right
 * screen with the extras that screen reads. The open helper runs the whole path: it parses the
 * JSON into a Content, asks the factory singleton for an item, calls play(), and returns the
 * single Intent Robolectric recorded. Each test then asserts the target class and the extras.
 * Items for sub-menus carry their menu's fields under keys that start with MENU.
 */
package com.zalveno.qdguanghan.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.activity.CategoryActivityV2;
import com.zalveno.qdguanghan.activity.ContentActivity;
import com.zalveno.qdguanghan.activity.HDGalleryActivity;
import com.zalveno.qdguanghan.activity.LimitedShoppingActivity;
import com.zalveno.qdguanghan.activity.LinkActivity;
import com.zalveno.qdguanghan.activity.RecommendActivity;
import com.zalveno.qdguanghan.activity.ShopDetailActivityV2;
import com.zalveno.qdguanghan.activity.SubjectActivity;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PageItemFactory;
import com.zalveno.qdguanghan.player.ZalvenoPlayerActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Each kind of page item, made by PageItemFactory from its content, opens its screen with the
 * extras that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class PageItemsOpenScreensTest {
    /**
     * Prefix for the extra keys that sub-menu screens read: for example, MENU + "ID" names the
     * menu id extra, and MENU + "PARENTID" names its parent.
     */
    private static final String MENU = "com.zalveno.qdguanghan.activity.MENU.";
    private Activity activity;

    @Before
    public void setUp() {
        // A fresh activity for each test, so that started intents from one test never reach
        // another.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * parse returns a success flag. Asserting it makes JSON that the parser rejects fail here,
     * rather than as a confusing null later on.
     */
    private static GetContentListData.Content content(JSONObject json) {
        GetContentListData.Content content = new GetContentListData.Content();
        assertTrue(content.parse(json));
        return content;
    }

    /**
     * Fails if the factory returns no item or play() reports false. getNextStartedActivity
     * consumes the intent it returns, so several open calls in one test each see only their own
     * start.
     */
    private Intent open(JSONObject json) {
        IPageItem item = PageItemFactory.getInstance().createItem(content(json), activity);
        assertNotNull(item);
        assertTrue(item.play());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        return started;
    }

    /**
     * Compares class names only, because the component in the recorded intent is what names the
     * target screen.
     */
    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void linkDetailShopAndVideoItems() throws Exception {
        Intent link = open(new JSONObject().put("contentid", "u1").put("title", "活动").put("contenttype", "9")
                .put("linkurl", "http://tv.portal.example/a.html"));
        assertScreen(LinkActivity.class, link);
        // The link screen reads camel-case keys (linkUrl, contentID, contentName), while the
        // detail screens below read the lower-case contentid.
        assertEquals("http://tv.portal.example/a.html", link.getStringExtra("linkUrl"));
        assertEquals("u1", link.getStringExtra("contentID"));
        assertEquals("活动", link.getStringExtra("contentName"));

        Intent detail = open(new JSONObject().put("contentid", "m1").put("title", "电影").put("contenttype", "6"));
        assertScreen(ContentActivity.class, detail);
        assertEquals("m1", detail.getStringExtra("contentid"));

        // Two shop contents, one marked by shoptype and one by isflashsale, must both lead to the
        // same product detail screen keyed by contentid.
        Intent shop = open(new JSONObject().put("contentid", "s1").put("title", "锅").put("contenttype", "8")
                .put("shoptype", 1));
        assertScreen(ShopDetailActivityV2.class, shop);
        assertEquals("s1", shop.getStringExtra("contentid"));

        Intent flashSale = open(new JSONObject().put("contentid", "f1").put("title", "抢购").put("contenttype", "8")
                .put("isflashsale", true));
        assertScreen(ShopDetailActivityV2.class, flashSale);
        assertEquals("f1", flashSale.getStringExtra("contentid"));

        Intent video = open(new JSONObject().put("contentid", "v1").put("title", "视频").put("contenttype", "1"));
        // For video only the target screen is checked, with no extras.
        assertScreen(ZalvenoPlayerActivity.class, video);
    }

    @Test
    public void subMenuItemsOpenTheScreenOfTheirMenu() throws Exception {
        Intent flashSale = open(new JSONObject().put("contentid", "sm1").put("title", "限时抢购").put("contenttype", "5")
                .put("menu", new JSONObject().put("menuid", "m10").put("parentid", "m1").put("title", "限时抢购")
                        .put("acttype", "FLASHSALE").put("background", "http://tv.portal.example/bg.png")));
        // A sub-menu's screen is picked by its menu's acttype, and menuid, parentid and background
        // are copied into the MENU-prefixed extras.
        assertScreen(LimitedShoppingActivity.class, flashSale);
        assertEquals("m10", flashSale.getStringExtra(MENU + "ID"));
        assertEquals("m1", flashSale.getStringExtra(MENU + "PARENTID"));
        assertEquals("http://tv.portal.example/bg.png", flashSale.getStringExtra(MENU + "BACKGROUND"));

        Intent subject = open(new JSONObject().put("contentid", "sm2").put("title", "专题").put("contenttype", "5")
                .put("menu", new JSONObject().put("menuid", "m11").put("title", "专题").put("acttype", "SUBJECT")));
        assertScreen(SubjectActivity.class, subject);
        assertEquals("m11", subject.getStringExtra(MENU + "ID"));

        Intent gallery = open(new JSONObject().put("contentid", "sm3").put("title", "画廊").put("contenttype", "5")
                .put("menu", new JSONObject().put("menuid", "m12").put("title", "画廊").put("acttype", "CATEGORY")
                        .put("isgallery", true)));
        // This menu has acttype CATEGORY like the next one, but the isgallery flag sends it to
        // HDGalleryActivity instead of CategoryActivityV2.
        assertScreen(HDGalleryActivity.class, gallery);
        assertEquals("m12", gallery.getStringExtra(MENU + "ID"));

        Intent category = open(new JSONObject().put("contentid", "sm4").put("title", "家居").put("contenttype", "5")
                .put("menu", new JSONObject().put("menuid", "m13").put("parentid", "m2").put("title", "家居")
                        .put("acttype", "CATEGORY")));
        assertScreen(CategoryActivityV2.class, category);
        assertEquals("m13", category.getStringExtra(MENU + "ID"));
        assertEquals("m2", category.getStringExtra(MENU + "PARENTID"));
        // Here the TITLE extra is also checked, taken from the menu's title.
        assertEquals("家居", category.getStringExtra(MENU + "TITLE"));
    }

    @Test
    public void liveAndUnknownItems() throws Exception {
        Intent live = open(new JSONObject().put("contentid", "l1").put("title", "直播").put("contenttype", "4")
                .put("targettype", "13#7"));
        assertScreen(ZalvenoPlayerActivity.class, live);
        // A live item must open the player with the liveChannel flag set, which the player test
        // uses to start a live channel.
        assertTrue(live.getBooleanExtra("liveChannel", false));

        // The test treats contenttype 11 as unknown: the factory must still return an item for it,
        // and that item opens RecommendActivity.
        Intent unknown = open(new JSONObject().put("contentid", "p1").put("title", "图片").put("contenttype", "11"));
        assertScreen(RecommendActivity.class, unknown);
    }
}
