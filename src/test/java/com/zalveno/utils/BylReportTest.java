/*
 * Checks that BylReport sends a stored usage event to StandInServer and then empties its store.
 * The stats host setting in the "settings" preferences is written before BylReport is used, so its
 * requests go to the server this test starts. tearDown stops that server after each run.
 */
package com.zalveno.utils;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.zalveno.testing.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import standin.StandInServer;

/**
 * A usage event is stored and posted to the stats address, which the "host.stats.example"
 * setting points at the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BylReportTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void reportEventReachesStatsServer() {
        StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("host.stats.example", StandInServer.hostAndPort()).commit();

        BylReport.instance(app);
        // BylReport keeps its context in a static field; this points it at this run's app.
        BylReport.report(app);
        BylReport.addEvent("openDetailPage", new Date(), "c100");
        BylReport.saveReportDate();
        // The event is added and the report date saved before this second report call, which is
        // the one expected to send the stored event.
        BylReport.report(app);

        // Delivery happens off the test thread, so the test polls the server's log for its line
        // instead of asserting at once.
        Await.until(() -> {
            for (String line : StandInServer.logLines()) {
                if (line.contains("usage report")) {
                    return true;
                }
            }
            return false;
        });
        // A delivered report is cleared from the store.
        Await.until(() -> BylReport.getShareDate().isEmpty());
        assertTrue(BylReport.getShareDate().isEmpty());
    }
}
