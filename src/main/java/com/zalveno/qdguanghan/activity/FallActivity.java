/*
 * Waits briefly, launches another app by its package name and then closes itself. onCreate reads
 * the package from the intent and schedules message 1 on a Timer after 500 ms; the Handler
 * launches the app on message 1 and schedules message 2, which finishes this activity 500 ms
 * later.
 */
package com.zalveno.qdguanghan.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.zalveno.qdguanghan.R;

import java.util.Timer;
import java.util.TimerTask;

public class FallActivity extends ActivityBase {

    /**
     * Timer tasks run on a background thread, so they post messages to this Handler, which runs
     * the launch and finish on the thread that created the activity.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message m) {
            switch (m.what) {
                case 1:
                    launchTargetApp();
                    (new Timer()).schedule(new TimerTask() {

                        @Override
                        public void run() {
                            handler.sendEmptyMessage(2);
                        }
                    }, 500);
                    break;
                case 2:
                    finish();
                    break;
            }
        }
    };
    private String targetPackage;
    private String targetActivity;
    public static String activityTag = FallActivity.class.getSimpleName();

    @Override
    protected String getPageName() {
        return activityTag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Intent intent=this.getIntent();
        this.targetPackage = intent.getStringExtra("pkgName");
        this.targetActivity = intent.getStringExtra("activityName");

        (new Timer()).schedule(new TimerTask() {

            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 500);
    }

    private void launchTargetApp() {

        PackageManager pm = getPackageManager();
        try {
            // getLaunchIntentForPackage returns null when the package has no launch entry; then
            // nothing starts and no toast is shown.
            Intent intent = pm.getLaunchIntentForPackage(this.targetPackage);
            if (intent != null) {
                // Needed so the target app starts in its own task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);
            }
        } catch (ActivityNotFoundException | SecurityException e) {
            // A launch failure shows a short toast, and the activity still finishes through
            // message 2.
            Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
