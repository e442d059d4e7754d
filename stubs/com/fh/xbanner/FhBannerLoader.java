/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.xbanner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.fh.library.advert.init.AdvertInitiator;
import com.fh.xbanner.callback.InnerPageCallBack;

public class FhBannerLoader {
    private static final FhBannerLoader INSTANCE = new FhBannerLoader();

    public static FhBannerLoader get() {
        return INSTANCE;
    }

    /** The card comes on the main thread after this returns; VIP or no initSdk gives onEmpty. */
    public void initBanner(String location, FhBanner banner, Activity activity, String userId, InnerPageCallBack innerPage) {
        AdvertInitiator sdk = AdvertInitiator.get();
        new Handler(Looper.getMainLooper()).post(() -> banner.show(sdk.isInitialised(activity) && !sdk.isUserVip()));
    }
}
