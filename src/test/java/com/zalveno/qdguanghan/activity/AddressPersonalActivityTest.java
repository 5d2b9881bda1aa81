/*
 * Drives the address form and the personal page against StandInServer, with PHONE stored as the
 * logged-in number before each test. The first test saves once with empty fields and expects the
 * name prompt. It then fills every field, saves, and waits for the success toast, since the add
 * goes to the server and returns later. Only then is PersonalActivity built, so its list loads an
 * address that already exists. The second test focuses the phone tab, decodes the QR bitmap the
 * screen draws, and fetches the encoded page from the server to prove it exists.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalveno.qdguanghan.R;
import com.zalveno.testing.Await;
import com.zalveno.tools.QrCodeToolsTest;
import com.zalveno.utils.LoginInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

import standin.StandInServer;

/**
 * Addresses: the form refuses an empty field, a filled one is added through AddDeliverToList, and
 * the personal page (PersonalActivity {phoneNumber}) then lists it; the phone tab's QR code holds
 * the server's address page.
 */
@RunWith(RobolectricTestRunner.class)
public class AddressPersonalActivityTest {
    /**
     * The same number is saved as the login and typed as the contact phone, and the personal page
     * is later asked for it.
     */
    private static final String PHONE = "13800000001";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.startServer(app);
        // Runs before each test, so both tests start as the same logged-in number.
        LoginInfoUtil.saveLoginInfo(app, PHONE, true);
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void addedAddressIsListedOnThePersonalPage() {
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class,
                new Intent(app, AddressActivity.class)).setup().get();

        // With every field empty, saving must stop at the name check, whose tip becomes the latest
        // toast.
        address.findViewById(R.id.saveButton).performClick();
        assertEquals(app.getString(R.string.customer_name_tips), ShadowToast.getTextOfLatestToast());

        ((EditText) address.findViewById(R.id.customerName)).setText("张测试");
        ((EditText) address.findViewById(R.id.customerPhone)).setText(PHONE);
        // The region comes back from LocationActivity as "province city district".
        ((TextView) address.findViewById(R.id.customerAddress)).setText("山东省 青岛市 市南区");
        ((EditText) address.findViewById(R.id.customerAddressDetail)).setText("香港中路1号");
        address.findViewById(R.id.saveButton).performClick();
        // The success toast only appears once the server's reply is in, so this polls rather than
        // reading it at once.
        Await.until(() -> app.getString(R.string.add_address_tips_success).equals(ShadowToast.getTextOfLatestToast()));

        // Built only after the success toast, so its list request already finds the new address.
        PersonalActivity personal = Robolectric.buildActivity(PersonalActivity.class,
                new Intent(app, PersonalActivity.class).putExtra("phoneNumber", PHONE)).setup().get();
        // The name is awaited first because the list fills asynchronously; once it is there, the
        // detail address is checked straight away.
        Await.until(() -> findText(personal.findViewById(R.id.personal_focus_list_view), "张测试") != null);
        assertNotNull(findText(personal.findViewById(R.id.personal_focus_list_view), "香港中路1号"));
    }

    @Test
    public void phoneTabQrCodeHoldsTheServersAddressPage() throws Exception {
        AddressActivity address = Robolectric.buildActivity(AddressActivity.class,
                new Intent(app, AddressActivity.class)).setup().get();
        // Focusing the phone tab is what makes the screen build the QR code.
        address.findViewById(R.id.phoneAdd).requestFocus();
        ImageView qr = address.findViewById(R.id.qrCodeImageView);
        // The ImageView only holds a BitmapDrawable with a bitmap once the code has been drawn.
        Await.until(() -> qr.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) qr.getDrawable()).getBitmap() != null);
        String url = QrCodeToolsTest.decode(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // The decoded text must begin with this server's address page followed by a token
        // parameter.
        assertTrue(url, url.startsWith(StandInServer.url() + "/address.html?token="));
        // Everything from "&signature" on is cut off before the request, and the server must
        // answer 200 for what remains.
        HttpURLConnection page = (HttpURLConnection) new URL(url.substring(0, url.indexOf("&signature"))).openConnection();
        assertEquals(200, page.getResponseCode());
    }
}
