/*
 * Opens the product detail screen with a contentid taken from the data file and exercises it
 * against StandInServer. It covers the shown title, the QR popup and its image, playback of the
 * product's media URL, the favourite toggle, and the phone-order popup typed through its own
 * number keyboard. The popups and the player are private, so reflection reaches them. Most tests
 * use open, which waits for the content panel. The video test steps the lifecycle by hand so a
 * surface exists before the detail loads.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.content;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.field;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.qdguanghan.player.PlayViewV2;
import com.zalveno.qdguanghan.ui.DetailVideoView;
import com.zalveno.testing.Await;
import com.zalveno.utils.LoginInfoUtil;

import org.json.JSONObject;

import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/**
 * Product detail V2, opened with the "contentid" extra its callers give: the stand-in's product is
 * shown, its video plays the first tag's URL, the QR order shows a QR image, and the favourite
 * button saves the record.
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDetailActivityV2Test {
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
     * Builds and sets up the screen with the id as its contentid extra. It then waits for
     * shop_detail_content to become visible, the sign that the detail has loaded, so callers can
     * query views at once.
     */
    private ShopDetailActivityV2 open(String id) {
        Intent intent = new Intent(app, ShopDetailActivityV2.class).putExtra("contentid", id);
        ShopDetailActivityV2 activity = Robolectric.buildActivity(ShopDetailActivityV2.class, intent).setup().get();
        Await.until(() -> activity.findViewById(R.id.shop_detail_content).getVisibility() == View.VISIBLE);
        return activity;
    }

    @Test
    public void productIsShownAndQrOrderShowsQrImage() {
        JSONObject product = content("8", "_detail");
        String id = product.optString("contentid");
        ShopDetailActivityV2 activity = open(id);
        // Falls back to name when the content has no title; either way the left panel must contain
        // that text.
        String title = product.optString("title", product.optString("name"));
        assertNotNull(findText(activity.findViewById(R.id.left_layout), title));

        View qrButton = activity.findViewById(R.id.button_pay_qrcode);
        assertTrue(qrButton.getVisibility() == View.VISIBLE);
        qrButton.performClick();
        // qrPopup and qrCodeImage are private, so they are read by reflection. The image is filled
        // later, hence the wait for a drawable.
        PopupWindow popup = (PopupWindow) field(activity, "qrPopup");
        assertTrue(popup.isShowing());
        ImageView qr = (ImageView) field(activity, "qrCodeImage");
        Await.until(() -> qr.getDrawable() != null);
    }

    @Test
    public void detailVideoPlaysTheTagUrl() throws Exception {
        String id = content("8", "_detail").optString("contentid");
        // Built from the server's base URL, the content id and an "-sd.mp4" suffix. The player's
        // first rate must carry exactly this URL.
        String url = StandInServer.url() + "/media/" + id + "-sd.mp4";
        // Registers a 60000 ms clip with no preparation delay for that URL, so Robolectric's media
        // player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(app, ShopDetailActivityV2.class).putExtra("contentid", id);
        // Only create() runs here. The view tree exists so the player can be reached, but the
        // later lifecycle steps wait until a surface is given.
        ActivityController<ShopDetailActivityV2> controller = Robolectric.buildActivity(ShopDetailActivityV2.class, intent).create();
        // playView is private to DetailVideoView, so it is read by reflection from the
        // preview_layout view.
        java.lang.reflect.Field f = DetailVideoView.class.getDeclaredField("playView");
        f.setAccessible(true);
        PlayViewV2 playView = (PlayViewV2) f.get(controller.get().findViewById(R.id.preview_layout));
        // Robolectric creates no surface by itself: hand one over as Android would, before the
        // detail arrives.
        playView.onSurfaceTextureAvailable(new SurfaceTexture(0), 400, 225);
        controller.start().postCreate(null).resume().visible();
        Await.until(() -> playView.getPlayController().isPlaying());
        assertEquals(url, playView.getPlayController().getPlayInfo().getRateName(0));
        // Stops playback before the test ends.
        playView.turnOff();
    }

    @Test
    public void favouriteButtonSavesAndRemovesTheRecord() {
        String id = content("8", null).optString("contentid");
        ShopDetailActivityV2 activity = open(id);
        // The record must be absent at first, so the first press proves it is added and the second
        // proves it is removed.
        assertFalse(HFRecordManager.exists(app, "favorite", id));
        activity.findViewById(R.id.button_favorite).performClick();
        assertTrue(HFRecordManager.exists(app, "favorite", id));
        activity.findViewById(R.id.button_favorite).performClick();
        assertFalse(HFRecordManager.exists(app, "favorite", id));
    }

    /** Presses the on-screen number pad's keys, one per character. */
    private static void type(View keyboard, String keys) {
        // Each key is found inside the keyboard by containment of its character and pressed in
        // order.
        for (char c : keys.toCharArray()) {
            findText(keyboard, String.valueOf(c)).performClick();
        }
    }

    @Test
    public void phoneOrderSignsInWithTheLoggedCodeAndRefusesAWrongOne() {
        String phone = "13900000003";
        // Clears any kept login, so the number stored at the end comes from this run.
        LoginInfoUtil.clearLoginInfo(app);
        ShopDetailActivityV2 activity = open(content("8", "_detail").optString("contentid"));
        activity.findViewById(R.id.button_pay_phone).performClick();
        PopupWindow popup = (PopupWindow) field(activity, "loginPopup");
        assertTrue(popup.isShowing());
        View panel = popup.getContentView();
        View keyboard = panel.findViewById(R.id.login_keyboard_wrapper);
        View order = panel.findViewById(R.id.order_info_view);

        type(keyboard, phone);
        // The code request follows the typed number and completes later, so the server's record of
        // the code for this phone is polled.
        Await.until(() -> StandInServer.lastVerificationCode(phone) != null);
        String code = StandInServer.lastVerificationCode(phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the header slides to the code step

        // Changes only the first digit, so the wrong code has the same length and always differs:
        // for example, 4821 becomes 0821 and 0821 becomes 1821.
        type(keyboard, (code.charAt(0) == '0' ? "1" : "0") + code.substring(1));
        String failed = app.getString(R.string.verify_failed);
        Await.until(() -> findText(panel, failed) != null);
        assertEquals(View.GONE, order.getVisibility());

        String delete = app.getString(R.string.number_keyboard_delete);
        // One press of the delete key per code character erases the wrong entry before the true
        // code is typed. The key is found by its string resource text.
        for (int i = 0; i < code.length(); i++) {
            findText(keyboard, delete).performClick();
        }
        type(keyboard, code);
        // The right code shows order_info_view, which stayed GONE after the wrong one, and stores
        // the phone as the login.
        Await.until(() -> order.getVisibility() == View.VISIBLE);
        assertEquals(phone, LoginInfoUtil.getLoginPhoneNumber(app));
        // After sign-in, GetUserInfo must appear in the server's log lines and the phone in its
        // reports. Both arrive later, so both are polled.
        Await.until(() -> StandInServer.logLines().toString().contains("GetUserInfo"));
        Await.until(() -> StandInServer.reports().toString().contains(phone));
    }
}
