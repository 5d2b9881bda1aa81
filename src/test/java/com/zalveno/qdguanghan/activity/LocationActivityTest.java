/*
 * Tests the city picker against a known area table. fillAreas rewrites the areas table with two
 * provinces, three cities and one district, resets the AutoLocationManager singleton, and waits
 * until its by-parent index holds the new rows. Only then is the activity built, because its
 * wheels are filled from that index rather than from the database directly. The test turns the
 * wheels and presses OK, then checks the result intent and the saved preferences.
 */
package com.zalveno.qdguanghan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.zalveno.qdguanghan.R;
import com.zalveno.qdguanghan.db.AreaDb;
import com.zalveno.qdguanghan.ui.kankan.wheel.widget.WheelView;
import com.zalveno.testing.Await;

import net.wellenia.tools.AutoLocationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The city picker reads its three wheels from the areas table of areas_v1.db (through
 * AutoLocationManager); OK saves the chosen area and returns its names.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    /**
     * Inserts one area row. Provinces use parent 0, which is also the key the index is queried
     * with for the roots, and level runs 1, 2 and 3 for province, city and district in the rows
     * below. Both timestamps are zero because nothing in the test reads them.
     */
    private static void area(SQLiteDatabase db, int id, int parent, int level, String name) {
        db.execSQL("INSERT INTO areas (areaid, parentid, level, name, date_created, date_modified)"
                + " VALUES (?, ?, ?, ?, 0, 0)", new Object[]{id, parent, level, name});
    }

    @Before
    public void fillAreas() {
        Application app = RuntimeEnvironment.getApplication();
        AreaDb areaDb = new AreaDb(app);
        SQLiteDatabase db = areaDb.getWritableDatabase();
        // Removes every row already in the table, so the wheels hold exactly these six areas and
        // the counts awaited below are exact.
        db.execSQL("DELETE FROM areas");
        area(db, 11, 0, 1, "山东省");
        area(db, 12, 0, 1, "四川省");
        area(db, 1101, 11, 2, "青岛市");
        area(db, 1102, 11, 2, "济南市");
        area(db, 110201, 1102, 3, "历下区");
        area(db, 1201, 12, 2, "成都市");
        areaDb.close();
        // A fresh manager (the singleton outlives earlier tests in this JVM), reloading the area
        // index from the table one second after initialize.
        ScreenTestSupport.setStaticField(AutoLocationManager.class, "instance", null);
        AutoLocationManager.getInstance().initialize(app);
        // Waits for both roots under parent 0 and for an entry under 1102, the only city given a
        // district. Without the second check the district wheel could still be empty when OK is
        // pressed.
        Await.until(() -> {
            List<?> roots = AutoLocationManager.getInstance().getAreasByParent().get(0);
            return roots != null && roots.size() == 2
                    && AutoLocationManager.getInstance().getAreasByParent().get(1102) != null;
        });
    }

    @Test
    public void choosingACitySavesAndReturnsIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocationActivity.class);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class, intent).setup().get();

        WheelView province = activity.findViewById(R.id.wheel_province);
        WheelView city = activity.findViewById(R.id.wheel_city);
        // The wheel may open on a located province (a static of an earlier test); pick the first.
        province.setCurrentItem(0);
        // Second city of the first province: 济南市, whose district wheel then holds 历下区.
        city.setCurrentItem(1);

        // OK both returns the three names and stores the city. The stored id is 1102 and the name
        // is that of the second city under province 11.
        activity.findViewById(R.id.location_finish).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("山东省", result.getStringExtra("province"));
        assertEquals("济南市", result.getStringExtra("city"));
        assertEquals("历下区", result.getStringExtra("district"));
        // Mode 0 is Context.MODE_PRIVATE. The city's name and id are read back from the
        // com.zalveno.prefs.city file.
        assertEquals("济南市", activity.getSharedPreferences("com.zalveno.prefs.city", 0).getString("name", null));
        assertEquals(1102, activity.getSharedPreferences("com.zalveno.prefs.city", 0).getInt("id", 0));
    }
}
