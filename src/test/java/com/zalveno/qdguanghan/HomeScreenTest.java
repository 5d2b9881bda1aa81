package com.zalveno.qdguanghan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.find;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zalveno.appbase.prj.bmtv.model.GetContentListData;
import com.zalveno.qdguanghan.activity.MainActivity;
import com.zalveno.qdguanghan.adapter.UiPagerAdapter;
import com.zalveno.qdguanghan.data.HFRecordContent;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.page.MasonryPage;
import com.zalveno.qdguanghan.page.PageIndicator;
import com.zalveno.qdguanghan.page.item.AutoRecommendPageItem;
import com.zalveno.qdguanghan.page.item.IPageItem;
import com.zalveno.qdguanghan.page.item.PersonalPageItem;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.ui.CategoryItemView;
import com.zalveno.qdguanghan.ui.CategoryRecyclerView;
import com.zalveno.qdguanghan.ui.UpdateDialog;
import com.zalveno.tools.glide.GlideApp;
import com.zalveno.widget.CarouselView;
import com.zalveno.widget.Win8ViewPager;

import net.wellenia.tools.DateAndTimeTools;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import standin.StandInServer;

/**
 * The home reached by the start-up chain: each page kind shows the stand-in's items, and moving the
 * focus to an item and pressing OK opens its screen with the extras that screen reads.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-mdpi")
public class HomeScreenTest {
	private static final String MENU = "com.zalveno.qdguanghan.activity.MENU.";
	private final Application app = RuntimeEnvironment.getApplication();
	private AppRunner runner;
	private MainActivity main;
	private Win8ViewPager pager;

	@After
	public void tearDown() {
		if (runner != null) {
			runner.close();
		}
		StandInServer.stop();
	}

	private void home() {
		home(StandInServer.start(0));
	}

	private void home(StandInServer server) {
		AppRunner.pointSettingsAt(app, StandInServer.url(), StandInServer.hostAndPort());
		runner = new AppRunner();
		runner.setQuiet(true);
		runner.launch();
		assertTrue(runner.runUntil(() -> runner.find(MainActivity.class) != null, 30000));
		// Screens the home opens by itself (the live channel's player) are left unstarted.
		runner.setStartingActivities(false);
		main = runner.find(MainActivity.class);
		pager = main.findViewById(R.id.view_pager);
		runner.runFor(1500);
	}

	private void page(int index) {
		// At once: nothing draws frames here, so a slide would never end.
		pager.setCurrentItem(index, false);
		runner.runFor(1500);
	}

	private static void forEachView(View v, Consumer<View> f) {
		f.accept(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				forEachView(((ViewGroup) v).getChildAt(i), f);
			}
		}
	}

	private View currentPage() {
		return ((UiPagerAdapter) pager.getAdapter()).getCurrentPage().getPageView();
	}

	private View item(String contentId) {
		View v = find(currentPage(), x -> x.getTag() instanceof IPageItem && x.isShown()
				&& contentId.equals(((IPageItem) x.getTag()).getContentId()));
		assertNotNull("no item " + contentId + " shown", v);
		return v;
	}

	private View itemOfKind(Class<?> kind) {
		View v = find(currentPage(), x -> kind.isInstance(x.getTag()) && x.isShown());
		assertNotNull("no " + kind.getSimpleName() + " shown", v);
		return v;
	}

	/** Focuses the view, presses OK and returns the screen that was asked for. */
	private Intent ok(View v) {
		shadowOf(app).clearNextStartedActivities();
		assertTrue(v.requestFocus());
		assertTrue(v.isFocused());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull("nothing opened", started);
		return started;
	}

	private static void assertScreen(String simpleName, Intent intent) {
		assertEquals("com.zalveno.qdguanghan.activity." + simpleName, intent.getComponent().getClassName());
	}

	@Test
	public void metroPageItemsOpenTheirScreens() {
		home();
		page(1);
		// A fast scroll up that ends at the page's top (the edge handling runs) resumes the images.
		MasonryPage masonry = (MasonryPage) currentPage();
		masonry.onFastScrollStart(-1);
		masonry.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
		assertFalse(masonry.canScrollVertically(-1));
		masonry.onFastScrollStop(-1);
		assertFalse(GlideApp.with(masonry).isPaused());
		// The page's background from the data is fetched and drawn.
		android.widget.ImageView background = main.findViewById(R.id.bg_view);
		assertTrue(runner.runUntil(() -> background.getDrawable() != null, 10000));
		assertTrue(StandInServer.logLines().toString().contains("GET /img/bg-home.png -> 200"));
		// The first cell of a titled list gets a cell, not the title row's slot.
		assertEquals(item("fs1").getHeight(), item("s5").getHeight());
		Intent video = ok(item("v1"));
		assertEquals("com.zalveno.qdguanghan.player.ZalvenoPlayerActivity", video.getComponent().getClassName());
		Intent detail = ok(item("mv1"));
		assertScreen("ContentActivity", detail);
		assertEquals("mv1", detail.getStringExtra("contentid"));
		Intent link = ok(item("url1"));
		assertScreen("LinkActivity", link);
		assertEquals(StandInServer.url() + "/promo.html", link.getStringExtra("linkUrl"));
		assertEquals("url1", link.getStringExtra("contentID"));
		Intent live = ok(item("live1"));
		assertTrue(live.getBooleanExtra("liveChannel", false));
		Intent more = ok(item("more"));
		assertScreen("CategoryActivity", more);
		assertEquals("m_home_grid", more.getStringExtra(MENU + "ID"));
		assertEquals("m_home", more.getStringExtra(MENU + "PARENTID"));
		assertEquals("精选", more.getStringExtra(MENU + "TITLE"));
		Intent recommend = ok(itemOfKind(AutoRecommendPageItem.class));
		assertEquals("com.zalveno.qdguanghan.player.ZalvenoPlayerActivity", recommend.getComponent().getClassName());
		assertTrue(recommend.getExtras().toString().contains("\"contentId\":\"h01\""));
		// A recommended item plays as its own kind (its target type), a product.
		assertTrue(recommend.getExtras().toString().contains("\"contentType\":\"8\""));
	}

	@Test
	public void smallWindowPlaysInlineAndOkGoesFullScreen() {
		home();
		String url = StandInServer.url() + "/media/s5-sd.mp4";
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
		page(1);
		// The grid's autoplay cell (s5) is the small window.
		View cell = item("s5");
		// Its player follows the cell from the activity's content.
		PlayViewV2 playView = (PlayViewV2) find(main.findViewById(android.R.id.content), x -> x instanceof PlayViewV2);
		// Robolectric creates no surface by itself: hand the holder over as Android would.
		playView.surfaceCreated(playView.getSurfaceView().getHolder());
		assertTrue(cell.requestFocus());
		assertTrue(runner.runUntil(() -> playView.getPlayController().isPlaying(), 10000));
		assertEquals(url, playView.getPlayController().getPlayInfo().getRateName(0));
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(playView.isFullScreen());
		playView.turnOff();
	}

	@Test
	public void subMenuItemsOpenFlashSaleSubjectAndCategory() {
		home();
		page(1);
		Intent flashSale = ok(item("sub_flash"));
		assertScreen("LimitedShoppingActivity", flashSale);
		assertEquals("m_flash", flashSale.getStringExtra(MENU + "ID"));
		Intent subject = ok(item("sub_subject"));
		assertScreen("SubjectActivity", subject);
		assertEquals("m_subject", subject.getStringExtra(MENU + "ID"));
		assertEquals(StandInServer.url() + "/img/subject-bg.png", subject.getStringExtra(MENU + "BACKGROUND"));
		Intent category = ok(item("sub_cat"));
		assertScreen("CategoryActivityV2", category);
		assertEquals("m_cat_2", category.getStringExtra(MENU + "ID"));
		assertEquals("m_cat", category.getStringExtra(MENU + "PARENTID"));
	}

	@Test
	public void galleryLivePageAndCategoryPageItems() {
		home();
		page(1);
		ViewGroup carousel = (ViewGroup) find(currentPage(), x -> x instanceof CarouselView);
		// Every slide, the first (s1) too, is a product that opens its own screen.
		for (int i = 0; i < 4; i++) {
			Intent shop = ok(carousel.getChildAt(i));
			assertScreen("ShopDetailActivityV2", shop);
			assertEquals("s" + (i + 1), shop.getStringExtra("contentid"));
		}
		page(2);
		Intent live = ok(item("live2"));
		assertEquals("com.zalveno.qdguanghan.player.ZalvenoPlayerActivity", live.getComponent().getClassName());
		assertTrue(live.getBooleanExtra("liveChannel", false));
		page(3);
		// The category grid keeps the focus itself; a move key selects its first cell.
		assertNotNull(find(currentPage(), x -> x instanceof CategoryItemView && x.isShown()));
		CategoryRecyclerView grid = (CategoryRecyclerView) find(currentPage(), x -> x instanceof CategoryRecyclerView);
		assertTrue(grid.requestFocus());
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		runner.runFor(300);
		Intent product = ok(grid);
		assertScreen("ShopDetailActivityV2", product);
		assertEquals("h01", product.getStringExtra("contentid"));
		// The first page holds 50; moving the selection near its end loads the rest.
		assertEquals(50, grid.getItemCount());
		grid.setSelectedPosition(49);
		assertTrue(runner.runUntil(() -> grid.getItemCount() == 77, 5000));
	}

	@Test
	public void personalPageItemsAndTopBar() throws Exception {
		GetContentListData.Content watched = new GetContentListData.Content();
		assertTrue(watched.parse(new JSONObject().put("contentid", "mv1").put("title", "美食纪录片").put("contenttype", "6")));
		HFRecordManager.saveRecord(app, HFRecordContent.fromListContent("favorite", watched));
		HFRecordManager.saveRecord(app, HFRecordContent.fromListContent("history", watched));
		home();
		page(0);
		Intent about = ok(item("about"));
		assertScreen("AboutActivity", about);
		// Not signed in: the address item asks for the phone sign-in first.
		assertScreen("LoginActivity", ok(item("address")));
		Intent record = ok(item("mv1"));
		assertEquals("com.zalveno.qdguanghan.player.ZalvenoPlayerActivity", record.getComponent().getClassName());
		assertTrue(record.getExtras().toString().contains("\"contentId\":\"mv1\""));
		StringBuilder moreScreens = new StringBuilder();
		forEachView(currentPage(), x -> {
			if (x.getTag() instanceof PersonalPageItem && x.isShown()
					&& TextUtils.isEmpty(((PersonalPageItem) x.getTag()).getContentId())) {
				moreScreens.append(ok(x).getComponent().getShortClassName()).append(' ');
			}
		});
		assertEquals(".activity.FavoriteActivity .activity.HistoryActivity ", moreScreens.toString());
		// By the remote's keys: BACK to the page indicator, UP to the top bar, RIGHT to 搜索, OK.
		key(KeyEvent.KEYCODE_BACK);
		runner.runFor(500);
		key(KeyEvent.KEYCODE_DPAD_UP);
		key(KeyEvent.KEYCODE_DPAD_RIGHT);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		Intent search = shadowOf(app).getNextStartedActivity();
		assertNotNull("搜索 opened nothing", search);
		assertScreen("SearchActivity", search);
		main.findViewById(R.id.logo_img).performClick();
		assertScreen("AboutActivity", shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void menuFourTimesShowsVersionBackGoesTopThenDoubleBackExits() throws Exception {
		home();
		page(1);
		item("v1").requestFocus();
		for (int i = 0; i < 4; i++) {
			key(KeyEvent.KEYCODE_MENU);
		}
		String version = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains(version));
		key(KeyEvent.KEYCODE_BACK);
		PageIndicator indicator = main.findViewById(R.id.page_indicator);
		assertTrue(indicator.hasFocus());
		// OK on a tab of the page indicator turns to its page.
		View tab = ((ViewGroup) indicator.getChildAt(0)).getChildAt(3);
		tab.requestFocus();
		// From here only the test runs the clock: frames posted must not move it on by themselves,
		// or the slide below ends early.
		ShadowChoreographer.setPaused(true);
		key(KeyEvent.KEYCODE_DPAD_CENTER);
		assertEquals(3, pager.getCurrentItem());
		// The page slides over the pager's own 500 ms: a frame 300 ms in finds it on its way.
		runner.runFor(300);
		pager.computeScroll();
		int midway = pager.getScrollX();
		runner.runFor(300);
		pager.computeScroll();
		assertTrue(midway + " then " + pager.getScrollX(), midway < pager.getScrollX());
		assertTrue(!main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(!main.isFinishing());
		key(KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());
		// Once destroyed, the home's clock is no longer kept and updated.
		View time = main.findViewById(R.id.time);
		Field timeViews = DateAndTimeTools.class.getDeclaredField("timeViews");
		timeViews.setAccessible(true);
		assertTrue(((List<?>) timeViews.get(null)).contains(time));
		runner.close();
		assertFalse(((List<?>) timeViews.get(null)).contains(time));
	}

	@Test
	public void updateOfferedByTheServerShowsUpdateDialog() throws Exception {
		StandInServer server = StandInServer.start(0);
		Method data = StandInServer.class.getDeclaredMethod("data");
		data.setAccessible(true);
		((JSONObject) data.invoke(server)).getJSONObject("appupdate").put("version", "99.0.0")
				.put("description", "新版本");
		home(server);
		assertTrue(runner.runUntil(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog
				&& ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	private void key(int code) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
