package net.wellenia.ui.app;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

/**
 * Represents a launchable application. An application is made of a name (or title), an intent
 * and an icon.
 */
public class ApplicationInfo extends ItemInfo {

    private static final String TAG = ApplicationInfo.class.getName();
    /**
     * The application name.
     */
    public CharSequence title;
    /**
     * The intent used to start the application.
     */
    public Intent intent;
    /**
     * A bitmap store the app icon.
     */
    public Bitmap icon;
    public Bitmap iconBubble;
    public boolean needsUpdate;
    /**
     * Stays -1 until checkStatus runs.
     */
    public int updateStatus = -1;
    private boolean pendingCheck = false;
    public long lastUpdateTime = 0;
    /**
     * The component name.
     */
    public ComponentName componentName;

    public ApplicationInfo() {
        // This constructor sets itemType 1; setActivity sets it to 0.
        this.itemType = 1;
    }

    public ApplicationInfo(ResolveInfo info, IconCache iconCache) {
        componentName = new ComponentName(info.activityInfo.applicationInfo.packageName,
                info.activityInfo.name);
        this.id = -1L;
        // NEW_TASK with RESET_TASK_IF_NEEDED is the usual flag pair for starting an app from a
        // home screen.
        setActivity(componentName, Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Title, icon and bubble icon come from the shared cache and are the cache's own objects.
        iconCache.fillApplicationInfo(this, info);
    }

    public final void setActivity(ComponentName className, int launchFlags) {
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(className);
        intent.setFlags(launchFlags);
        this.itemType = 0;
    }

    /**
     * When the package is found, lastUpdateTime is taken from it. A missing package prints the
     * stack trace and gets status 0. pendingCheck is always cleared.
     */
    public void checkStatus(PackageManager pm) {
        String packageName = componentName.getPackageName();
        try {
            PackageInfo pkgInfo = pm.getPackageInfo(packageName, 0);
            if (isSystemApp(pkgInfo) || isUpdatedSystemApp(pkgInfo)) {

                updateStatus = 6;
            } else {
                updateStatus = 1;
            }
            lastUpdateTime = pkgInfo.lastUpdateTime;
        } catch (PackageManager.NameNotFoundException e) {
            ThrowableExtension.printStackTrace(e);
            updateStatus = 0;
        }
        pendingCheck = false;
    }

    /**
     * needsUpdate is true only for status 6, 2 or 4, and the result is also stored in the field.
     */
    public boolean refreshNeedsUpdate() {
        needsUpdate = updateStatus == 6 || updateStatus == 2
                || updateStatus == 4;
        return needsUpdate;
    }

    public boolean isSystemApp(PackageInfo pi) {
        return (pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean isUpdatedSystemApp(PackageInfo pi) {
        return (pi.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    @Override
    public String toString() {
        // title must already be set, as fillApplicationInfo does; a null title throws here.
        return "ApplicationInfo(title=" + title.toString() + ")";
    }
}
