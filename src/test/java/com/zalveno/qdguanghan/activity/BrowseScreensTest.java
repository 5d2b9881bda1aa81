/*
 * Opens each browse screen directly with the same MENU.* extras its callers give and checks it
 * against the menus and contents in the data file that StandInServer serves. Static helpers pick
 * suitable menus from that data (by acttype, gallery flag and children, or by content-list size)
 * and build the intents, so the tests do not depend on fixed menu ids. The tests drive screens
 * with key events and advance the main looper's clock where the screens post delayed work such as
 * focus changes. The gallery tests read private fields by reflection and stand in for the Cocos
 * scene by calling CocosJni.onShow.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.data;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.cocos.CocosJni;
import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.adapter.HDGalleryAdapter;
import com.zalveno.qdguanghan.ui.LimitedShoppingLabelItemView;
import com.zalveno.qdguanghan.ui.PagesContainer;
import com.zalveno.testing.Await;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandInServer;

/**
 * The browse screens opened from the home page, each with the extras its callers give
 * (MENU.ID/PARENTID/TITLE/BACKGROUND), against the stand-in's menus and contents.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseScreensTest {
    /**
     * Prefix of the extra keys. The link page in EntryAndWebScreensTest checks the same full
     * names.
     */
    private static final String EXTRA = "com.zalveno.qdguanghan.activity.MENU.";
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

    /** First menu that matches and has child menus (when withChildren). */
    private static JSONObject menu(String actType, boolean gallery, boolean withChildren) {
        // Walks menus in file order, so the same data always gives the same menu.
        JSONArray all = data().optJSONArray("menus");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.optJSONObject(i);
            // acttype is compared ignoring case, and a menu without isgallery counts as not a
            // gallery, since optBoolean gives false.
            if (actType.equalsIgnoreCase(m.optString("acttype"))
                    && gallery == m.optBoolean("isgallery")
                    && (!withChildren || hasChildren(all, m.optString("menuid")))
                    && !"0".equals(m.optString("menuid"))) {
                return m;
            }
        }
        // Fails the test, naming what was sought, when the data has no such menu.
        throw new AssertionError("no menu " + actType + " gallery=" + gallery + " in data.json");
    }

    /** First menu whose content list holds at least min items (the gallery shows a menu's list). */
    private static JSONObject listMenu(int min) {
        JSONArray all = data().optJSONArray("menus");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.optJSONObject(i);
            // A menu without a "_list" object, or whose list has no "items" array, is skipped.
            JSONObject list = m.optJSONObject("_list");
            if (list != null && list.optJSONArray("items") != null && list.optJSONArray("items").length() >= min) {
                return m;
            }
        }
        // As with menu(), a missing match fails the test at once instead of returning null.
        throw new AssertionError("no menu with a content list in data.json");
    }

    /**
     * A linear scan of every menu's parentid, repeated for each candidate in menu(); the data is
     * small enough for that.
     */
    private static boolean hasChildren(JSONArray all, String id) {
        for (int i = 0; i < all.length(); i++) {
            if (id.equals(all.optJSONObject(i).optString("parentid"))) {
                return true;
            }
        }
        return false;
    }

    private Intent intent(Class<?> cls, JSONObject menu) {
        return new Intent(app, cls)
                .putExtra(EXTRA + "ID", menu.optString("menuid"))
                .putExtra(EXTRA + "PARENTID", menu.optString("parentid"))
                .putExtra(EXTRA + "TITLE", menu.optString("title", menu.optString("name")))
                .putExtra(EXTRA + "BACKGROUND", menu.optString("background"));
    }

    @Test
    public void categoryShowsOnePagePerSubMenu() {
        JSONObject menu = menu("CATEGORY", false, true);
        ActivityController<CategoryActivity> controller = Robolectric.buildActivity(CategoryActivity.class,
                intent(CategoryActivity.class, menu)).setup();
        CategoryActivity activity = controller.get();
        ViewGroup labels = activity.findViewById(R.id.category_page_indicator);
        // The sub-menu labels are added after the menus load, so an empty indicator means not
        // ready yet.
        Await.until(() -> labels.getChildCount() > 0);
        String title = menu.optString("title", menu.optString("name"));
        assertEquals(title, ((TextView) activity.findViewById(R.id.category_title)).getText().toString());
        // The labels take keys once opened (the first label is focused 100 ms after the pages are
        // in place): RIGHT switches to the next sub-menu's list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT));
        // Only one RIGHT press was sent, from page 0, so the container must be on page 1.
        assertEquals(1, ((PagesContainer) activity.findViewById(R.id.category_page_container)).getCurrentItem());

        // Recreated by the system, the screen shows the same menu from its saved state.
        CategoryActivity again = controller.recreate().get();
        ViewGroup againLabels = again.findViewById(R.id.category_page_indicator);
        // The recreated screen reloads its labels, so the title is compared only after they are
        // back.
        Await.until(() -> againLabels.getChildCount() > 0);
        assertEquals(title, ((TextView) again.findViewById(R.id.category_title)).getText().toString());
    }

    @Test
    public void categoryV2WithoutParentToastsAndFinishes() {
        CategoryActivityV2 activity = Robolectric.buildActivity(CategoryActivityV2.class,
                new Intent(app, CategoryActivityV2.class)).setup().get();
        // Without the parent extra the screen toasts and finishes, so finishing is awaited first
        // and a toast is then expected.
        Await.until(activity::isFinishing);
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void subjectProductsShowTakeFocusAndOpen() {
        SubjectActivity activity = Robolectric.buildActivity(SubjectActivity.class,
                intent(SubjectActivity.class, menu("SUBJECT", false, false))).setup().get();
        View layout = activity.findViewById(R.id.subject_layout);
        Await.until(() -> {
            // Each poll advances the looper 100 ms, so focus requests posted with a delay get to
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return layout.findFocus() != null;
        });
        // The focused view is taken as the product poster and must be laid out with a nonzero
        // width.
        View poster = layout.findFocus();
        assertTrue(poster.getWidth() > 0);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_CENTER));
        // The poster's tag holds its page item, whose content id must appear in the next
        // activity's extras.
        String id = ((com.zalveno.qdguanghan.page.item.IPageItem) poster.getTag()).getContentId();
        assertTrue(shadowOf(activity).getNextStartedActivity().getExtras().toString().contains(id));
    }

    @Test
    public void limitedShoppingShowsTimeSlots() {
        JSONObject menu = menu("FLASHSALE", false, false);
        LimitedShoppingActivity activity = Robolectric.buildActivity(LimitedShoppingActivity.class,
                intent(LimitedShoppingActivity.class, menu)).setup().get();
        // The flash-sale menu's two time slots (its child menus, not itself) are bound to the first
        // two labels.
        LimitedShoppingLabelItemView first = activity.findViewById(R.id.limited_shopping_label_1);
        // The second label turning visible means both time slots are bound.
        Await.until(() -> activity.findViewById(R.id.limited_shopping_label_2).getVisibility() == View.VISIBLE);
        // The first label must carry the first child of the flash-sale menu, found by parentid,
        // not the flash-sale menu itself.
        assertEquals(ScreenTestSupport.menu("parentid", menu.optString("menuid")).optString("menuid"),
                first.getMenu().getId());
        // With two slots, the third label must stay hidden.
        assertTrue(activity.findViewById(R.id.limited_shopping_label_3).getVisibility() != View.VISIBLE);
    }

    @Test
    public void galleryStepsWithKeysOpensDetailAndDoubleBackExits() {
        // At least two items, so one RIGHT press has a second slide to move to.
        JSONObject menu = listMenu(2);
        HDGalleryActivity activity = Robolectric.buildActivity(HDGalleryActivity.class,
                intent(HDGalleryActivity.class, menu)).setup().get();
        // Read by reflection, because the test needs the loaded items to compare content ids.
        HDGalleryAdapter adapter = (HDGalleryAdapter) field(activity, "adapter");
        // OK before the list has loaded and a slide shows opens nothing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertNull(shadowOf(activity).getNextStartedActivity());
        Await.until(() -> adapter.getItemCount() > 1);

        // The scene reports its first slide; then the remote steps through the gallery.
        CocosJni.onShow("0");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        // One RIGHT from slide 0 makes currentPosition 1.
        assertEquals(1, field(activity, "currentPosition"));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailActivityV2.class.getName(), next.getComponent().getClassName());
        // The detail screen gets the content id of item 1, the slide now showing.
        assertEquals(adapter.getItemAt(1).getContentId(), next.getStringExtra("contentid"));

        // The first BACK only arms the exit; the second, sent right after, finishes the screen.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(!activity.isFinishing());
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-mdpi")
    public void galleryListOpensOnTheSlideReached() {
        HDGalleryActivity activity = Robolectric.buildActivity(HDGalleryActivity.class,
                intent(HDGalleryActivity.class, listMenu(3))).setup().get();
        HDGalleryAdapter adapter = (HDGalleryAdapter) field(activity, "adapter");
        Await.until(() -> adapter.getItemCount() > 2);

        // RIGHT, RIGHT, LEFT reach the second slide; DOWN shows the list on it, OK opens it.
        CocosJni.onShow("0");
        // From slide 0, RIGHT, RIGHT and LEFT give 1, 2 and then 1; DOWN then opens the list on
        // slide 1.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT,
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_DOWN}) {
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            // 400 ms of looper time after each key lets the previous step finish before the next
            // key arrives.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        }
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        // The opened item must be item 1, the slide reached, not the first one in the list.
        assertEquals(adapter.getItemAt(1).getContentId(),
                shadowOf(activity).getNextStartedActivity().getStringExtra("contentid"));
    }
}
