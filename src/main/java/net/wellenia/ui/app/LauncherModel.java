/*
 * Keeps an in-memory list of launchable activities up to date. The constructor queues a full load,
 * and package broadcasts queue per-package adds, updates or removals. Every load and update runs,
 * in post order, on one background Handler thread that all instances share. Each holds the
 * allAppsList monitor while it edits, and getAllApps copies under the same monitor, so it never
 * sees a half-built list. allAppsLoaded turns true once the first full load finishes.
 * runAfterPendingWork lets a caller queue work behind everything posted so far.
 */
package net.wellenia.ui.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.zalveno.qdguanghan.activity.Wellenia;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the list of launchable apps (with icons and labels from the IconCache) and follows
 * package broadcasts (PACKAGE_ADDED/REMOVED/CHANGED, EXTERNAL_APPLICATIONS_*). Loading and updates
 * run on a worker thread; readers get a copy of the list.
 */
public class LauncherModel extends BroadcastReceiver {

    /** Changes here (notifyChange) make the app reload the whole list. */
    public static final Uri CONTENT_URI = Uri.parse("content://net.wellenia.launcher/apps");

    /**
     * Static, so every LauncherModel shares this one background thread; all loads and package
     * updates run one at a time on its looper, in the order they were posted.
     */
    private static final HandlerThread workerThread = new HandlerThread("launcher-loader", Process.THREAD_PRIORITY_BACKGROUND);
    private static final Handler worker;

    static {
        // getLooper returns null for a thread that has not been started, so start must come before
        // the Handler is built.
        workerThread.start();
        worker = new Handler(workerThread.getLooper());
    }

    private final Wellenia app;
    private final IconCache iconCache;
    private final AllAppsList allAppsList;
    /**
     * Written on the worker thread and read from others, hence volatile; it becomes true after the
     * first full load and is never set back to false.
     */
    private volatile boolean allAppsLoaded;

    /**
     * Builds the list around the same IconCache that each ApplicationInfo is given, then queues
     * the first full load; the list stays empty until that load runs.
     */
    public LauncherModel(Wellenia app, IconCache iconCache) {
        this.app = app;
        this.iconCache = iconCache;
        this.allAppsList = new AllAppsList(iconCache);
        // The list is loaded once at creation; later loads come from changes at CONTENT_URI.
        startLoader(app, false);
    }

    /** (Re)loads every launchable app on the worker thread. */
    public void startLoader(final Context context, boolean isLaunching) {
        // Returns at once; the load runs later, after anything already queued on the worker.
        worker.post(new Runnable() {
            @Override
            public void run() {
                loadAllApps(context);
            }
        });
    }

    /**
     * Asks the PackageManager for every activity that answers MAIN with CATEGORY_LAUNCHER, then
     * rebuilds the list and the icon cache from scratch, so a reload also drops apps that are
     * gone.
     */
    private void loadAllApps(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> apps = pm.queryIntentActivities(mainIntent, 0);
        // The same monitor guards getAllApps and the broadcast updates, so readers see either the
        // old list or the complete new one.
        synchronized (allAppsList) {
            allAppsList.clearLists();
            // Emptied together with the list, so entries left over from apps that are no longer
            // present do not linger.
            iconCache.clear();
            // A null answer leaves the list empty rather than failing.
            if (apps != null) {
                for (ResolveInfo info : apps) {
                    allAppsList.addApp(new ApplicationInfo(info, iconCache));
                }
            }
            // The full list has just been rebuilt, so the addedApps record is emptied rather than
            // kept.
            allAppsList.addedApps.clear();
        }
        // Set outside the lock, after the list is complete, so a true value means at least one
        // full load has finished.
        allAppsLoaded = true;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        final String[] packages;
        final int op;
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)
                || Intent.ACTION_PACKAGE_REMOVED.equals(action)
                || Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            Uri data = intent.getData();
            // For package broadcasts the data is a package: URI, whose scheme-specific part is the
            // bare package name.
            String packageName = data == null ? null : data.getSchemeSpecificPart();
            if (packageName == null || packageName.length() == 0) {
                return;
            }
            // During an upgrade Android sends REMOVED and then ADDED, both with EXTRA_REPLACING
            // set to true.
            boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
                op = OP_UPDATE;
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                if (replacing) {
                    // The ADDED broadcast of the replacement follows.
                    return;
                }
                op = OP_REMOVE;
            } else {
                // Trace of an upgrade: REMOVED with replacing returns above, then ADDED with
                // replacing becomes OP_UPDATE, so the app's entry is refreshed instead of removed
                // and re-added. A fresh install gives OP_ADD.
                op = replacing ? OP_UPDATE : OP_ADD;
            }
            packages = new String[]{packageName};
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE.equals(action)) {
            // Apps on external storage arrive or vanish in batches, so the package names come from
            // this extra instead of the data URI.
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            op = OP_ADD;
        } else if (Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE.equals(action)) {
            packages = intent.getStringArrayExtra(Intent.EXTRA_CHANGED_PACKAGE_LIST);
            op = OP_REMOVE;
        } else {
            return;
        }
        // Covers a missing EXTRA_CHANGED_PACKAGE_LIST as well as an empty one.
        if (packages == null || packages.length == 0) {
            return;
        }
        // The application context is what the queued work keeps, because the receiver's context
        // may not outlive this call; the given context is used only when no application context is
        // returned.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        worker.post(new Runnable() {
            @Override
            public void run() {
                // Every package in one broadcast is applied under a single hold of the lock, so
                // readers never see a batch half applied.
                synchronized (allAppsList) {
                    for (String pkg : packages) {
                        switch (op) {
                            case OP_ADD:
                                allAppsList.addPackageApps(appContext, pkg);
                                break;
                            case OP_UPDATE:
                                allAppsList.updatePackageApps(appContext, pkg);
                                break;
                            // Only OP_REMOVE reaches this branch.
                            default:
                                allAppsList.removePackageApps(pkg);
                                break;
                        }
                    }
                    // The per-change records are emptied once the batch is applied, so each
                    // broadcast starts from empty records.
                    allAppsList.addedApps.clear();
                    allAppsList.removedApps.clear();
                    allAppsList.updatedApps.clear();
                }
            }
        });
    }

    /**
     * Integer codes for what a broadcast does to its packages; the worker's switch sends OP_REMOVE
     * to its default branch.
     */
    private static final int OP_ADD = 1;
    private static final int OP_UPDATE = 2;
    private static final int OP_REMOVE = 3;

    /** A copy of the launchable apps known now. */
    public List<ApplicationInfo> getAllApps() {
        synchronized (allAppsList) {
            // Copied under the lock, so callers can iterate or keep the result while the worker
            // edits the live list; the ApplicationInfo objects inside are the same ones the model
            // holds.
            return new ArrayList<ApplicationInfo>(allAppsList.allApps);
        }
    }

    public boolean isAllAppsLoaded() {
        return allAppsLoaded;
    }

    /** Runs r on the worker thread after the loads and updates queued so far. */
    public void runAfterPendingWork(Runnable r) {
        // The ordering comes from posting to the same single-threaded Handler; r itself runs on
        // the worker thread, not the caller's.
        worker.post(r);
    }
}
