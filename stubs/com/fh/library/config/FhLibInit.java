/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.config;

import android.content.Context;

public class FhLibInit {
    /** The application context that DataBaseMgr.initAdvDatabase was handed. */
    public static Context context;
    public static String umKey;

    public static void setUmKey(String key) {
        umKey = key;
    }

    public static String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }
}
