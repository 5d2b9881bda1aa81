package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.content;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.field;
import static com.zalveno.qdguanghan.activity.ScreenTestSupport.findText;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.data.HFRecordManager;
import com.zalveno.testing.Await;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Product detail V2, opened with the "contentid" extra its callers give: the stand-in's product is
 * shown, the QR order shows a QR image, and the favourite button saves the record.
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
        String title = product.optString("title", product.optString("name"));
        assertNotNull(findText(activity.findViewById(R.id.left_layout), title));

        View qrButton = activity.findViewById(R.id.button_pay_qrcode);
        assertTrue(qrButton.getVisibility() == View.VISIBLE);
        qrButton.performClick();
        PopupWindow popup = (PopupWindow) field(activity, "qrPopup");
        assertTrue(popup.isShowing());
        ImageView qr = (ImageView) field(activity, "qrCodeImage");
        Await.until(() -> qr.getDrawable() != null);
    }

    @Test
    public void favouriteButtonSavesAndRemovesTheRecord() {
        String id = content("8", null).optString("contentid");
        ShopDetailActivityV2 activity = open(id);
        assertFalse(HFRecordManager.exists(app, "favorite", id));
        activity.findViewById(R.id.button_favorite).performClick();
        assertTrue(HFRecordManager.exists(app, "favorite", id));
        activity.findViewById(R.id.button_favorite).performClick();
        assertFalse(HFRecordManager.exists(app, "favorite", id));
    }
}
