package net.wellenia.ui.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores the list of all applications.
 */
class AllAppsList {

    /** The list off all apps. */
    public ArrayList<ApplicationInfo> allApps = new ArrayList<ApplicationInfo>(42);
    /** The list of apps that have been added. */
    public ArrayList<ApplicationInfo> addedApps = new ArrayList<ApplicationInfo>(42);
    /** The list of apps that have been removed. */
    public ArrayList<ApplicationInfo> removedApps = new ArrayList<ApplicationInfo>();
    /** The list of apps that have been modified. */
    public ArrayList<ApplicationInfo> updatedApps = new ArrayList<ApplicationInfo>();

    /**
     * clearLists leaves this list untouched.
     */
    public ArrayList<ApplicationInfo> pendingApps = new ArrayList<ApplicationInfo>();

    private IconCache iconCache;

    public AllAppsList(IconCache iconCache) {
        this.iconCache = iconCache;
    }

    /**
     * Add the supplied ApplicationInfo objects to the list and to the added apps.
     *
     * If the app is already in the list, doesn't add it.
     */
    public void addApp(ApplicationInfo info) {
        // Duplicates are detected by component name. An app that is already listed changes neither
        // list.
        if (!containsComponent(allApps, info.componentName)) {
            allApps.add(info);
            addedApps.add(info);
        }
    }

    /**
     * Remove the apps for the given apk identified by packageName.
     */
    public void removePackageApps(String packageName) {
        List<ApplicationInfo> allAppsList = this.allApps;
        // Iterates backwards so remove(i) never shifts an element that has not been visited yet.
        for (int i = allAppsList.size() - 1; i >= 0; i--) {
            ApplicationInfo info = allAppsList.get(i);
            ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName())) {
                removedApps.add(info);
                allAppsList.remove(i);
            }
        }
        // Empties the whole icon cache, not only this package's entries.
        iconCache.clear();
    }

    /**
     * Add and remove icons for this package which has been updated.
     */
    public void updatePackageApps(Context context, String packageName) {
        List<ResolveInfo> matches = queryLauncherActivities(context, packageName);
        // If the package has no launcher activities now, nothing changes and its existing entries
        // stay in allApps.
        if (matches.size() > 0) {
            // Find disabled/removed activities and remove them from the app list.
            for (int i = allApps.size() - 1; i >= 0; i--) {
                ApplicationInfo applicationInfo = allApps.get(i);
                ComponentName component = applicationInfo.intent.getComponent();
                if (packageName.equals(component.getPackageName())) {
                    // Matching by class name is enough because every entry in matches is already
                    // from this package.
                    if (!containsActivity(matches, component)) {
                        removedApps.add(applicationInfo);

                        // The cached icon and label are dropped along with the entry.
                        iconCache.remove(component);

                        allApps.remove(i);
                    }
                }
            }

            // Find updated activities and add them to the app list.
            int count = matches.size();
            for (int i = 0; i < count; i++) {
                ResolveInfo info = matches.get(i);
                ApplicationInfo applicationInfo = findApp(
                        info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
                // New activities go through addApp and land in addedApps. Known ones get a fresh
                // label and icon and land in updatedApps.
                if (applicationInfo == null) {
                    addApp(new ApplicationInfo(info, iconCache));
                } else {
                    // Removing the cache entry first makes fillApplicationInfo reload the label
                    // and icon instead of reusing stale ones.
                    iconCache.remove(applicationInfo.componentName);

                    iconCache.fillApplicationInfo(applicationInfo, info);
                    updatedApps.add(applicationInfo);
                }
            }
        }
    }

    /**
     * Add the icons for the supplied apk called packageName.
     */
    public void addPackageApps(Context context, String packageName) {
        List<ResolveInfo> matches = queryLauncherActivities(context, packageName);
        if (matches.size() > 0) {
            for (ResolveInfo info : matches) {
                addApp(new ApplicationInfo(info, iconCache));
            }
        }
    }

    /**
     * Query the package manager for MAIN/LAUNCHER activities in the supplied package.
     */
    private static List<ResolveInfo> queryLauncherActivities(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        // All launcher activities are queried, then filtered to the package below. A null result
        // yields an empty list.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> list = packageManager.queryIntentActivities(mainIntent, 0);

        // Get the activies that are in the supplied package.
        List<ResolveInfo> matches = new ArrayList<ResolveInfo>();
        if (list != null) {
            int count = list.size();
            for (int i = 0; i < count; i++) {
                ResolveInfo info = list.get(i);
                if (packageName.equals(info.activityInfo.packageName)) {
                    matches.add(info);
                }
            }
        }
        return matches;
    }

    /**
     * Clears the all, added, removed and updated lists.
     */
    public void clearLists() {
        // pendingApps is not cleared here.
        allApps.clear();
        addedApps.clear();
        removedApps.clear();
        updatedApps.clear();
    }

    /**
     * Search the list fo find an app with that componentName
     */
    private ApplicationInfo findApp(String packageName, String className) {
        // Linear scan that matches on both package and class name. Returns null when nothing
        // matches.
        List<ApplicationInfo> apps = allApps;
        for (ApplicationInfo info : apps) {
            ComponentName component = info.intent.getComponent();
            if (packageName.equals(component.getPackageName()) &&
                    className.equals(component.getClassName())) {
                return info;
            }
        }
        return null;
    }

    /**
     * Returns whether <em>apps</em> contains <em>component</em>.
     */
    private static boolean containsComponent(ArrayList<ApplicationInfo> apps,
                                             ComponentName component) {
        final int N = apps.size();
        for (int i = 0; i < N; i++) {
            final ApplicationInfo info = apps.get(i);
            // ComponentName equality compares both package and class name.
            if (info.componentName.equals(component)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsActivity(List<ResolveInfo> list, ComponentName component) {
        String className = component.getClassName();
        for (ResolveInfo info : list) {
            if (info.activityInfo.name.equals(className)) {
                return true;
            }
        }
        return false;
    }
}
