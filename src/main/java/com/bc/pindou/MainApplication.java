/*
 * Sets up app-wide state at process start, then watches activities for ones that look like ad
 * screens. onCreate records the launch time and makes sure an ad timestamp exists before any
 * activity can resume. It then registers lifecycle callbacks and initialises the advert database.
 * When an activity resumes and its class name matches, the callbacks hand it to
 * AdTimestampOverlay, which puts the "AD-" label on it.
 */
package com.bc.pindou;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.bc.pindou.toutiaoad.view.AdTimestampOverlay;
import com.fh.library.tools.database.DataBaseMgr;

import io.flutter.app.FlutterApplication;
import io.flutter.embedding.android.FlutterActivity;

import java.util.Locale;

public class MainApplication extends FlutterApplication {
    /**
     * Wall-clock milliseconds of the last onCreate; stays 0 until the application has been
     * created.
     */
    public static long startTimeStamp = 0;
    @Override
    public void onCreate() {
        super.onCreate();
        startTimeStamp = System.currentTimeMillis();
        // Runs before the callbacks are registered, so the first ad activity to resume already has
        // a timestamp for its label.
        AdTimestampOverlay.ensureTimestamp();
        registerAdActivityTimestampOverlay();
        // The database name is the text after the last dot: "com.bc.pindou" has its last dot at
        // index 6, so substring(7) gives "pindou". The "default" branch is taken only when no dot
        // comes after index 0.
        int packageIndex = "com.bc.pindou".lastIndexOf(".");
        String dbName = packageIndex > 0 ? "com.bc.pindou".substring(packageIndex + 1) : "default";
        DataBaseMgr.initAdvDatabase(this,dbName,3,null);
    }

    private void registerAdActivityTimestampOverlay() {
        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume calls into the overlay, but showForInsertActivity marks every
                // activity instance, so only its first resume adds a label.
                if (isAdActivity(activity)) {
                    AdTimestampOverlay.showForInsertActivity(activity);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Flutter's own activities and null are never treated as ads. The class name is lower-cased
     * with Locale.US so matching ignores case and the device language. It is true if the name
     * starts with the fixed prefix or contains any of the listed fragments.
     */
    private boolean isAdActivity(Activity activity) {
        if (activity == null || activity instanceof FlutterActivity) {
            return false;
        }
        String name = activity.getClass().getName().toLowerCase(Locale.US);
        return name.startsWith("com.lorradex.qhj.")
                || name.contains("stub_standard")
                || name.contains("stub_singletask")
                || name.contains("openadsdk")
                || name.contains("bytedance")
                || name.contains("toutiao")
                || name.contains("advert")
                || name.contains("csj")
                || name.contains("ttfullscreen")
                || name.contains("ttreward")
                || name.contains("adactivity");
    }
}
