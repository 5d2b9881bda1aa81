/*
 * Drives phone sign-in through the screen's LoginView against StandInServer. setUp starts the
 * server and clears any kept login; the test then requests a code for a fixed number and reads it
 * back from the server. A corrupted code and then the true one are verified in turn. Each step
 * waits on shown text or on finishing, since replies arrive later than the calls that cause them.
 */
package com.zalveno.qdguanghan.activity;

import static com.zalveno.qdguanghan.activity.ScreenTestSupport.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.ui.LoginView;
import com.zalveno.testing.Await;
import com.zalveno.utils.LoginInfoUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * Phone sign-in (LoginActivity, as LoginInfoUtil.startLoginActivity opens it): a wrong code is
 * refused, the code the stand-in printed to its log signs in and opens the personal centre.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A fixed number, different from the one ShopDetailActivityV2Test uses, so the code looked up
     * by number belongs to this test's request.
     */
    private static final String PHONE = "13900000002";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ScreenTestSupport.startServer(app);
        // Clears any login kept from an earlier test, so the final phone-number check can only
        // pass on this run's sign-in.
        LoginInfoUtil.clearLoginInfo(app);
    }

    @After
    public void tearDown() {
        // Paired with the start in setUp, so each test gets its own server.
        StandInServer.stop();
    }

    @Test
    public void wrongCodeIsRefusedAndLoggedCodeSignsIn() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class,
                new Intent(app, LoginActivity.class)).setup().get();
        LoginView login = activity.findViewById(R.id.login_view);
        assertNotNull(login);

        login.requestVerificationCode(PHONE);
        // The reply shows its tip; only then may the verify reply come, so the tip can't cover it.
        String sent = app.getString(R.string.verify_code_receive_tips);
        Await.until(() -> findText(activity.getWindow().getDecorView(), sent) != null);
        String code = StandInServer.lastVerificationCode(PHONE);

        // The leading "x" makes the code wrong whatever its digits. The failure tip must then show
        // while the screen stays open.
        login.verifyMobileNumber(PHONE, "x" + code);
        String failed = app.getString(R.string.verify_failed);
        Await.until(() -> findText(activity.getWindow().getDecorView(), failed) != null);
        assertFalse(activity.isFinishing());

        login.verifyMobileNumber(PHONE, code);
        Await.until(activity::isFinishing);
        // Finishing alone isn't enough: the started intent must name PersonalActivity.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), next.getComponent().getClassName());
        // The sign-in is kept for the number that was verified, not for the header's text.
        assertEquals(PHONE, LoginInfoUtil.getLoginPhoneNumber(app));
    }
}
