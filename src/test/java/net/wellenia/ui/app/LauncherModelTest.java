/*
 * Builds a LauncherModel with its IconCache on the Wellenia application and lets the first load
 * finish. It then installs a launchable package in the shadow package manager and gives the model
 * package-added and package-removed intents. The added app must appear with its label, icon and
 * launch component, then leave the list.
 */
package net.wellenia.ui.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalveno.qdguanghan.activity.Wellenia;
import com.zalveno.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The installed-apps list follows package broadcasts: an app installed during the run appears
 * with its label and icon, and leaves the list when it is removed.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherModelTest {

    /**
     * Queues a marker behind the model's pending work and waits for it, so each check sees the
     * result of the work queued before it. The test fails if the marker is not reached within ten
     * seconds.
     */
    private static void drain(LauncherModel model) throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        model.runAfterPendingWork(latch::countDown);
        assertTrue(latch.await(10, TimeUnit.SECONDS));
    }

    /**
     * Matches on the package name only, so any activity of that package counts.
     */
    private static boolean hasPackage(LauncherModel model, String pkg) {
        for (ApplicationInfo info : model.getAllApps()) {
            if (pkg.equals(info.componentName.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void packageAddedDuringRunJoinsTheList() throws Exception {
        Wellenia app = (Wellenia) RuntimeEnvironment.getApplication();
        LauncherModel model = new LauncherModel(app, new IconCache(app));
        drain(model);
        assertTrue(model.isAllAppsLoaded());
        assertFalse(hasPackage(model, "com.example.newapp"));

        // Install a launchable app.
        PackageInfo pkg = new PackageInfo();
        pkg.packageName = "com.example.newapp";
        pkg.applicationInfo = new android.content.pm.ApplicationInfo();
        pkg.applicationInfo.packageName = pkg.packageName;
        // The package must exist for the model to find it.
        shadowOf(app.getPackageManager()).installPackage(pkg);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg.packageName;
        ri.activityInfo.name = "com.example.newapp.Main";
        ri.activityInfo.applicationInfo = pkg.applicationInfo;
        ri.nonLocalizedLabel = "New App";
        Intent launcher = new Intent(Intent.ACTION_MAIN, null);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The model finds the activity through the MAIN and LAUNCHER intent, and this resolve
        // entry carries the label it must show.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launcher, ri);

        // Calls onReceive directly, so no broadcast has to be delivered.
        model.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp")));
        drain(model);
        assertTrue(hasPackage(model, "com.example.newapp"));
        for (ApplicationInfo info : model.getAllApps()) {
            if ("com.example.newapp".equals(info.componentName.getPackageName())) {
                assertEquals("New App", info.title.toString());
                assertTrue(info.icon != null);
                assertEquals("com.example.newapp.Main", info.intent.getComponent().getClassName());
            }
        }

        model.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.newapp")));
        drain(model);
        // The list is polled after the drain, since removal may show up after the drained work.
        Await.until(() -> !hasPackage(model, "com.example.newapp"));
    }
}
