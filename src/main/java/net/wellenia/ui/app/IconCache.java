/*
 * Caches a label, an icon bitmap and a bubble text bitmap for each ComponentName, loading them
 * from the PackageManager on the first request. fillApplicationInfo looks up or creates the entry
 * and copies its three values into an ApplicationInfo, so later fills for the same component reuse
 * the stored bitmaps. remove and clear drop entries, and the next fill then reloads them. Every
 * public method that touches the map holds its lock.
 */
package net.wellenia.ui.app;

import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.zalveno.qdguanghan.activity.Wellenia;

import java.util.HashMap;

/**
 * Cache of application icons.
 */
public class IconCache {
    /**
     * Guarded by its own monitor; getOrCreateEntry reads and writes it only from inside
     * fillApplicationInfo's synchronized block.
     */
    private final HashMap<ComponentName, CacheEntry> entries
            = new HashMap<ComponentName, CacheEntry>(50);

    private final Wellenia launcher;
    private final PackageManager packageManager;
    private final Bitmap defaultIcon;
    private final Utilities.BubbleText bubbleText;

    public IconCache(Wellenia wellenia) {
        launcher = wellenia;
        packageManager = wellenia.getPackageManager();
        bubbleText = new Utilities.BubbleText(wellenia);
        defaultIcon = createDefaultIcon();
    }

    private static class CacheEntry {
        public Bitmap icon;
        public String label;
        public Bitmap bubbleIcon;
    }

    private CacheEntry getOrCreateEntry(ComponentName componentName, ResolveInfo info) {
        CacheEntry entry = entries.get(componentName);
        if (entry == null) {
            entry = new CacheEntry();

            // The entry goes into the map before its fields are filled. This is safe only because
            // the caller holds the lock for the whole lookup.
            entries.put(componentName, entry);
            entry.label = info.loadLabel(packageManager).toString();
            // Falls back to the activity class name when no label string is available.
            if (entry.label == null) {
                entry.label = info.activityInfo.name;
            }
            Drawable icon = info.activityInfo.loadIcon(packageManager);
            entry.icon = Utilities.createIconBitmap(icon, launcher);
        }
        return entry;
    }

    private Bitmap createDefaultIcon() {
        Drawable icon = packageManager.getDefaultActivityIcon();
        // Bitmap.createBitmap rejects a zero or negative size, so a drawable that reports an
        // intrinsic width of -1 gets a 1-pixel width instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(icon.getIntrinsicWidth(), 1),
                Math.max(icon.getIntrinsicHeight(), 1), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        icon.draw(canvas);
        return bitmap;
    }

    /**
     * Remove any records for the supplied ComponentName.
     */
    public void remove(ComponentName componentName) {
        synchronized (entries) {
            entries.remove(componentName);
        }
    }

    /**
     * Empty out the cache.
     */
    public void clear() {
        synchronized (entries) {
            entries.clear();
        }
    }

    /**
     * Fill in "application" with the icon and label for "info."
     */
    public void fillApplicationInfo(ApplicationInfo application, ResolveInfo info) {
        synchronized (entries) {
            // Sets the icon size to 80 on every fill, before any entry for this call is looked up
            // or built.
            Utilities.setIconSize(80);

            final CacheEntry entry = getOrCreateEntry(application.componentName, info);
            // The bubble bitmap is made lazily, on the first fill of each entry, and is then
            // reused until the entry is removed.
            if (entry.bubbleIcon == null) {
                entry.bubbleIcon = bubbleText.createTextBitmap(entry.label);
            }

            application.title = entry.label;
            application.iconBubble = entry.bubbleIcon;
            application.icon = entry.icon;
        }
    }
}
