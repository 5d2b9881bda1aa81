/*
 * Models the app-center response. It fills one list from the appcenter array and another from the
 * exclude array; each item in both carries a package name and an activity name. The lists are
 * parsed before the base parse runs, and the method returns the base parse's result.
 */
package com.zalveno.appbase.prj.png.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppCenterData extends ModelBase {

    private List<AppCenterItem> items = new ArrayList<AppCenterItem>();
    private List<AppCenterItem> excludedItems = new ArrayList<AppCenterItem>();

    @Override
    public boolean parseJson(JSONObject json) {
        // A null input returns false before either list is touched.
        if (json == null) return false;

        JSONArray appArray = json.optJSONArray("appcenter");
        if (appArray != null) {
            int l = appArray.length();
            for (int i = 0; i < l; i++) {
                AppCenterItem appItem = new AppCenterItem();
                // An element that is not a JSON object gives a null argument here. The item
                // returns false, but it is still added with null fields.
                appItem.parseJson(appArray.optJSONObject(i));
                items.add(appItem);
            }
        }

        JSONArray excludeArray = json.optJSONArray("exclude");
        if (excludeArray != null) {
            int l = excludeArray.length();
            for (int i = 0; i < l; i++) {
                AppCenterItem appItem = new AppCenterItem();
                appItem.parseJson(excludeArray.optJSONObject(i));
                excludedItems.add(appItem);
            }
        }

        // The lists are already filled before this call, so they keep their entries even if the
        // base parse returns false.
        return super.parseJson(json);
    }

    /**
     * An inner class, so every item is bound to the AppCenterData instance that created it.
     */
    public class AppCenterItem extends ModelBase {
        private String packageName;
        private String activity;

        @Override
        public boolean parseJson(JSONObject json) {
            if (json == null) return false;

            // The JSON key is package, a reserved word in Java, which is why the field is named
            // packageName.
            packageName = json.optString("package");
            activity = json.optString("activity");
            return super.parseJson(json);
        }

        public String getPackageName() {
            return packageName;
        }

        public String getActivity() {
            return activity;
        }
    }

    public List<AppCenterItem> getItems() {
        return items;
    }

    public List<AppCenterItem> getExcludedItems() {
        return excludedItems;
    }
}
