/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.advert.util;

import android.app.Activity;
import android.view.ViewGroup;

public class AdTextLoader {
    private static final AdTextLoader INSTANCE = new AdTextLoader();

    public static AdTextLoader getInstance() {
        return INSTANCE;
    }

    /** The library's own part view is not rebuilt: nothing is added, so the app's label shows. */
    public void checkAndAddPartView(Activity activity, ViewGroup root) {
    }
}
