/*
 * Points the location host setting at StandInServer, initialises the AutoLocationManager
 * singleton, and waits until it has loaded its area lists and then resolved a city. refresh is
 * called only after the area lists are filled.
 */
package net.wellenia.tools;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.content.Context;

import com.zalveno.testing.Await;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandInServer;

/**
 * The auto location asks the location lookup (the stand-in, through the
 * "host.opendata.baidu.com" setting) and matches its answer in areas_v1.db.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoLocationManagerTest {

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    @Test
    public void resolvesCityFromLocationLookup() {
        StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
                .putString("host.opendata.baidu.com", StandInServer.hostAndPort()).commit();

        AutoLocationManager manager = AutoLocationManager.getInstance();
        manager.initialize(app);
        // Loading runs in the background, so the wait ends only once the first child list exists.
        Await.until(() -> !manager.getAreasByParent().isEmpty() && manager.getAreasByParent().get(0) != null);
        assertFalse(manager.getRootAreas().isEmpty());

        manager.refresh();
        Await.until(() -> {
            if (manager.getCityArea() == null) {
                // While no city is set, each poll calls refresh again, so a refresh that ran too
                // early or failed is retried until Await gives up.
                manager.refresh();
            }
            return manager.getCityArea() != null;
        });
        assertNotNull(manager.getCityArea().getName());
    }
}
