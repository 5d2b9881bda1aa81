/*
 * Covers the entry and web screens, each opened with the extras or deep link its callers use,
 * against StandInServer. The started helper pops the newest activity a screen started and fails if
 * there is none; tests that expect several starts pop them in turn from newest to oldest. The web
 * tests read the WebView's state through its Robolectric shadow and call the JavaScript bridge
 * object directly, as a page would. The ad test first fetches the ads into DataManager itself,
 * because InfoActivity reads them from there. The legacy detail test also runs under a German
 * default locale and restores the old default afterwards.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.content;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalveno.appbase.AppBaseHandler;
import com.zalveno.appbase.IAppBaseCallback;
import com.zalveno.appbase.IProtocol;
import com.zalveno.appbase.prj.bmtv.model.GetADsData;
import com.zalveno.appbase.prj.bmtv.protocol.GetADs;
import com.zalveno.qdguanghan.Config;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.browser.js.DLBTerm;
import com.zalveno.qdguanghan.data.DataManager;
import com.zalveno.qdguanghan.fragment.ShopDetailPlayFrag;
import com.zalveno.qdguanghan.fragment.ShopDetailRecommendFrag;
import com.zalveno.qdguanghan.page.item.ShopPageItem;
import com.zalveno.qdguanghan.ui.LinkMoreDialog;
import com.zalveno.qdguanghan.ui.RecommendItemView;
import com.zalveno.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Locale;

import standin.StandInServer;

/**
 * The entry and web screens, each with the extras its callers give: the deep-link start (good and
 * bad link), recommendations, the web page with its JavaScript bridge, the ad info and about pages,
 * the app launcher and the legacy product detail.
 */
@RunWith(RobolectricTestRunner.class)
public class EntryAndWebScreensTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.startServer(app);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    /**
     * Pops one intent per call, so calling it again returns the next older start.
     */
    private static String started(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", next);
        return next.getComponent().getClassName();
    }

    @Test
    public void deepLinkOpensHomeThenTheContent() {
        String id = content("6", null).optString("contentid");
        // A deep link with a contentid and backhome=1, built from a real content id in the data.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("qdguanghan://start?contentid=" + id + "&backhome=1"));
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        // The start screen finishes after handing off, so its started activities are read once it
        // is finishing.
        Await.until(activity::isFinishing);
        // getNextStartedActivity gives the newest first: the content, opened over the home.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(id, next.getStringExtra("contentid"));
        // The second pop is the older start: the home opened first.
        assertEquals(MainActivity.class.getName(), started(activity));
    }

    @Test
    public void badDeepLinkOpensRecommendations() {
        // The data extra is not JSON, so the screen falls back to recommendations.
        Intent link = new Intent(app, StartActivity.class).putExtra("data", "not json");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class, link).setup().get();
        // Checked right after setup, without waiting: a bad link makes the screen finish during
        // setup.
        assertTrue(activity.isFinishing());
        assertEquals(RecommendActivity.class.getName(), started(activity));
    }

    @Test
    public void recommendationsFillTheRow() {
        RecommendActivity activity = Robolectric.buildActivity(RecommendActivity.class).setup().get();
        ViewGroup row = activity.findViewById(R.id.recommendList);
        // The row fills after its request answers; its first child must be a RecommendItemView.
        Await.until(() -> row.getChildCount() > 0);
        assertTrue(row.getChildAt(0) instanceof RecommendItemView);
    }

    @Test
    public void linkPageLoadsWithBridgeBackAndMenu() {
        String url = StandInServer.url() + "/page.html";
        Intent intent = new Intent(app, LinkActivity.class).putExtra("linkUrl", url)
                .putExtra("contentName", "活动页").putExtra("contentID", "url1");
        LinkActivity activity = Robolectric.buildActivity(LinkActivity.class, intent).setup().get();
        assertEquals("活动页", ((TextView) activity.findViewById(R.id.activity_link_title_tv)).getText().toString());
        ShadowWebView web = shadowOf((WebView) activity.findViewById(R.id.activity_link_myBrowser));
        // The screen must load the linkUrl extra unchanged.
        assertEquals(url, web.getLastLoadedUrl());

        // The page's JavaScript calls the DLG_Term bridge.
        DLBTerm term = (DLBTerm) web.getJavascriptInterface("DLG_Term");
        // The arguments are parent first, then catalog: "p1" becomes PARENTID and "c1" becomes ID.
        term.openCatalog("p1", "c1");
        Intent catalog = shadowOf(activity).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), catalog.getComponent().getClassName());
        assertEquals("c1", catalog.getStringExtra("com.zalveno.qdguanghan.activity.MENU.ID"));
        assertEquals("p1", catalog.getStringExtra("com.zalveno.qdguanghan.activity.MENU.PARENTID"));
        term.openShopDetail("s1", "", "", "", "");
        assertEquals(ShopDetailActivityV2.class.getName(), started(activity));
        term.openSearch();
        assertEquals(SearchActivity.class.getName(), started(activity));
        term.openVideoDetail("mv1");
        assertEquals(ContentActivity.class.getName(), started(activity));
        term.openPlayer(StandInServer.url() + "/media/v1.mp4", "v1", "厨房小窍门", "1");
        // Only checks that the player call started some activity; the class is not compared.
        assertNotNull(shadowOf(activity).getNextStartedActivity());

        // With web history available, BACK must go back in the page, be consumed, and leave the
        // screen open.
        web.setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, web.getGoBackInvocations());
        assertFalse(activity.isFinishing());
        // MENU must show a LinkMoreDialog as the newest dialog.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertTrue(ShadowDialog.getLatestDialog() instanceof LinkMoreDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void infoShowsAdThirtyAndAboutShowsAboutHtml() {
        // The ads the start-up put into DataManager.
        GetADs ads = new GetADs(app, Config.getInstance());
        // A one-element array lets the callback set the flag from inside the anonymous class.
        boolean[] done = {false};
        ads.send(new AppBaseHandler(new IAppBaseCallback() {
            @Override public void onProtocolSucceed(IProtocol p) {
                DataManager.getInstance().put(GetADsData.class.getName(), p.getData());
                done[0] = true;
            }
            // On failure done stays false, so the wait below does not succeed.
            @Override public void onProtocolFailed(IProtocol p) { }
            @Override public void onHttpFailed(IProtocol p) { }
        }));
        Await.until(() -> done[0]);
        // InfoActivity must show the title of the ad at position "30" and load its link URL.
        GetADsData.Content ad = ads.getAdsData().getContentByPosition("30");
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class).setup().get();
        assertEquals(ad.getTitle(), ((TextView) info.findViewById(R.id.title)).getText().toString());
        assertEquals(ad.getLinkUrl(), shadowOf((WebView) info.findViewById(R.id.webview)).getLastLoadedUrl());

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ShadowWebView web = shadowOf((WebView) about.findViewById(R.id.about_webview));
        // The about page is loaded as data later, so the test waits for a load before checking for
        // an html tag.
        Await.until(() -> web.getLastLoadDataWithBaseURL() != null);
        assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<html>"));
    }

    @Test
    public void fallLaunchesTheNamedApp() {
        // Registers a launchable activity for another package, so the package manager can resolve
        // the pkgName extra.
        ComponentName launcher = new ComponentName("com.example.other", "com.example.other.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Intent intent = new Intent(app, FallActivity.class).putExtra("pkgName", "com.example.other");
        FallActivity activity = Robolectric.buildActivity(FallActivity.class, intent).setup().get();
        Await.until(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The launch intent must point at exactly the registered component.
        assertEquals(launcher, next.getComponent());
    }

    @Test
    public void legacyShopDetailShowsProductRecommendationsAndQrPanel() throws Exception {
        // content("8", "_detail") gives the product whose fields the screen should show.
        JSONObject product = content("8", "_detail");
        ShopPageItem.ShopContent shop = new ShopPageItem.ShopContent();
        shop.id = product.optString("contentid");
        shop.imageUrl = product.optString("imageurl");
        // An empty play URL; the screen is only checked for its product data and panels.
        shop.playUrl = "";
        Intent intent = new Intent(app, ShopDetailActivity.class).putExtra("contentKey", shop);
        ShopDetailActivity activity = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
        TextView name = activity.findViewById(R.id.shop_detail_name);
        Await.until(() -> name.getText().length() > 0);
        assertEquals(product.optString("name"), name.getText().toString());
        ViewGroup related = activity.findViewById(R.id.shop_detail_recommend_list);
        // Recommendations are already in place once the name shows, so this is not awaited.
        assertTrue(related.getChildCount() > 0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.shop_detail_recommend)
                instanceof ShopDetailRecommendFrag);

        ScreenTestSupport.findText(activity.findViewById(R.id.shop_detail_button_box),
                app.getString(R.string.buy_by_qrcode)).performClick();
        // The panel fragment is added through a transaction; running pending ones makes isAdded()
        // true now.
        activity.getFragmentManager().executePendingTransactions();
        assertNotNull(field(activity, "playFrag"));
        assertTrue(((ShopDetailPlayFrag) field(activity, "playFrag")).isAdded());

        // Where the decimal mark is a comma, the price is still split at its point.
        Locale locale = Locale.getDefault();
        // Germany's default format writes decimals with a comma, which the price must not depend
        // on.
        Locale.setDefault(Locale.GERMANY);
        try {
            ShopDetailActivity german = Robolectric.buildActivity(ShopDetailActivity.class, intent).setup().get();
            TextView price = german.findViewById(R.id.shop_detail_price);
            Await.until(() -> price.getText().length() > 0);
            // Expected text is formatted with Locale.US, for example a price of 12.5 gives
            // "￥12.50".
            assertEquals(String.format(Locale.US, "￥%.2f", product.optDouble("price")), price.getText().toString());
        } finally {
            // Restored in finally, so later tests run with the original default locale even when
            // this one fails.
            Locale.setDefault(locale);
        }
    }
}
