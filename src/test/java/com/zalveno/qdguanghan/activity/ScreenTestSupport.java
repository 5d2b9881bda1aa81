/*
 * Helpers the screen tests share. startServer brings up StandInServer and points the app's
 * settings at it. data, content and menu read the server's JSON data file, so tests pick inputs
 * the server will answer to. find and its two wrappers search a view tree, and field and
 * setStaticField reach private state by reflection. The data and reflection helpers throw
 * AssertionError when they fail; the view finders return null, which tests poll on or assert
 * against.
 */
package com.zalveno.qdguanghan.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalveno.qdguanghan.AppRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Predicate;

import standin.StandInServer;

/** Shared by the screen tests: the stand-in server, its data file, and view lookups. */
public final class ScreenTestSupport {
    private ScreenTestSupport() {
    }

    /** Starts the stand-in server and points the app's settings at it. */
    public static void startServer(Context context) {
        // Must come first: pointSettingsAt is given the URL and host and port of the server that
        // has just started.
        StandInServer.start(0);
        AppRunner.pointSettingsAt(context, StandInServer.url(), StandInServer.hostAndPort());
    }

    static JSONObject data() {
        try {
            // Relative path, resolved against the directory the tests run in. The file is read
            // again on every call, so nothing is cached between tests.
            File f = new File("stubs/server/data.json");
            return new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new AssertionError("stubs/server/data.json unreadable", e);
        }
    }

    /** First content of the data file whose contenttype is the given code and that has key. */
    static JSONObject content(String typeCode, String key) {
        JSONArray all = data().optJSONArray("contents");
        for (int i = 0; i < all.length(); i++) {
            JSONObject c = all.optJSONObject(i);
            // A null key accepts the first content of the type. Otherwise the content must also
            // carry that key; for example, content("8", "_detail") skips type-8 entries that lack
            // a _detail field.
            if (typeCode.equals(c.optString("contenttype")) && (key == null || c.has(key))) {
                return c;
            }
        }
        throw new AssertionError("no content of type " + typeCode + " with " + key + " in data.json");
    }

    /** First menu of the data file whose field equals value. */
    static JSONObject menu(String field, String value) {
        JSONArray all = data().optJSONArray("menus");
        for (int i = 0; i < all.length(); i++) {
            JSONObject m = all.optJSONObject(i);
            if (value.equals(m.optString(field))) {
                return m;
            }
        }
        throw new AssertionError("no menu with " + field + "=" + value + " in data.json");
    }

    /** First view in v's tree, v itself too, that p accepts. */
    public static View find(View v, Predicate<View> p) {
        // Tests the node before its children, in child index order, which makes this a depth-first
        // pre-order search. A parent that p accepts is returned even if a child would also match.
        if (p.test(v)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), p);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View findText(View v, String text) {
        // Matches on containment, so a tip with words around the expected text still counts, as
        // can a key whose label merely contains a single digit.
        return find(v, x -> x instanceof TextView && ((TextView) x).getText().toString().contains(text));
    }

    static View findById(View v, int id) {
        // Returns the first view with the id in tree order, which inside a list or grid is its
        // first row.
        return find(v, x -> x.getId() == id);
    }

    static Object field(Object target, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so a field declared in a
            // superclass is not found and the test fails.
            java.lang.reflect.Field f = target.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(target);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static void setStaticField(Class<?> type, String name, Object value) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            // Passing null as the target sets a static field. The tests use this to drop a
            // singleton so the next getInstance builds a new one.
            f.set(null, value);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
