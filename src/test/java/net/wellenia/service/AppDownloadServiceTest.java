package net.wellenia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zalveno.testing.Await;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/**
 * An APK download started through AppDownloadService (as BatchCheckUpdate's update list does)
 * completes, passes its MD5 check and is handed to the installer; a wrong MD5 is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadServiceTest {
    /**
     * The watcher writes to this list and the test thread reads it, so every access holds the
     * list's own lock; each entry is the status code, a space and the destination.
     */
    private final List<String> statuses = new ArrayList<String>();
    private AppDownloadService service;

    @Before
    public void setUp() {
        StandInServer.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The download directory is a folder of the app's own files.
        app.getSharedPreferences("com.zalveno.prefs.storage", Context.MODE_PRIVATE).edit()
                .putString("root", app.getFilesDir().getAbsolutePath()).commit();
        service = Robolectric.buildService(AppDownloadService.class).create().get();
        service.setDownloadWatcher(new AppDownloadService.DownloadWatcher() {
            @Override
            public void onProgress(int progress) {
            }

            @Override
            public void onStatusChanged(int status, String destUri) {
                synchronized (statuses) {
                    statuses.add(status + " " + destUri);
                }
            }
        });
    }

    @After
    public void tearDown() {
        StandInServer.stop();
    }

    private static String md5Of(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(out.toByteArray())) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    /**
     * Returns the earliest status once at least one has arrived, which is why the third test
     * clears the list before the download it checks.
     */
    private String awaitStatus() {
        Await.until(() -> {
            synchronized (statuses) {
                return !statuses.isEmpty();
            }
        });
        synchronized (statuses) {
            return statuses.get(0);
        }
    }

    @Test
    public void downloadWithMatchingMd5ReachesInstaller() throws Exception {
        String url = StandInServer.url() + "/apk/com.example.demo.apk";
        service.download(url, "Demo", "c100", md5Of(url));

        String status = awaitStatus();
        assertTrue(status, status.startsWith("2 "));
        // Drops the code and its space, e.g. "2 /files/x.apk" gives "/files/x.apk".
        File apk = new File(status.substring(2));
        assertTrue(apk.isFile());
        assertEquals("com.example.demo.apk", apk.getName());

        // The installer is started on the download's worker thread right after the status.
        final Intent[] started = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the first non-null one must be
        // kept as it appears; the array is there because a lambda cannot assign a local variable.
        Await.until(() -> (started[0] = shadowOf(service).getNextStartedActivity()) != null);
        Intent install = started[0];
        assertNotNull(install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void downloadWithWrongMd5IsRefused() {
        String url = StandInServer.url() + "/apk/com.example.bad.apk";
        service.download(url, "Bad", "c101", "00000000000000000000000000000000");

        String status = awaitStatus();
        assertTrue(status, status.startsWith("-2 "));
        assertNull(shadowOf(service).getNextStartedActivity());
    }

    @Test
    public void failedDownloadIsReportedAndNotInstalled() {
        // An earlier download left com.example.gone.apk in the download folder.
        service.download(StandInServer.url() + "/apk/com.example.gone.apk", "Gone", "c102", "");
        // Popping the install intent here and then clearing the statuses leaves only the second
        // download's results for the checks below.
        Await.until(() -> shadowOf(service).getNextStartedActivity() != null);
        synchronized (statuses) {
            statuses.clear();
        }

        // The server no longer has it: the HTTP error is reported and the old file not installed.
        service.download(StandInServer.url() + "/gone/com.example.gone.apk", "Gone", "c102", "");
        String status = awaitStatus();
        // The first status of the second download must be this code, not a success for the copy
        // already on disk.
        assertTrue(status, status.startsWith("494 "));
        assertNull(shadowOf(service).getNextStartedActivity());
    }
}
