/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.advert.init;

import android.content.Context;
import android.text.TextUtils;

import com.fh.library.advert.interfacer.VipStatusInterface;

public class AdvertInitiator {
    private static final AdvertInitiator INSTANCE = new AdvertInitiator();
    private Context context;
    private VipStatusInterface vipStatus;

    public static AdvertInitiator get() {
        return INSTANCE;
    }

    /** Succeeds for any app id that is not empty, and keeps the VIP source. */
    public void initSdk(Context context, String appId, String appName, VipStatusInterface vipStatus, InitSDKCallback callback) {
        if (TextUtils.isEmpty(appId)) {
            callback.fail(-1, "empty app id");
            return;
        }
        this.context = context.getApplicationContext();
        this.vipStatus = vipStatus;
        callback.success();
    }

    /** Whether initSdk succeeded in this application. */
    public boolean isInitialised(Context context) {
        return this.context != null && this.context == context.getApplicationContext();
    }

    public boolean isUserVip() {
        return vipStatus != null && vipStatus.isUserVip();
    }

    public interface InitSDKCallback {
        void success();

        void fail(int code, String message);
    }
}
