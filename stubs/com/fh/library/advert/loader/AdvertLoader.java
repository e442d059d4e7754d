/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.advert.loader;

import android.app.Activity;
import android.content.Intent;
import android.widget.FrameLayout;

import com.fh.library.advert.AdActivity;
import com.fh.library.advert.callback.BaseLoadCallback;
import com.fh.library.advert.callback.RewardLoadCallback;
import com.fh.library.advert.init.AdvertInitiator;

/**
 * Before a successful initSdk every load fails; a VIP user is shown nothing. Otherwise splash and
 * banner show the placeholder in the container, and insert and reward open AdActivity.
 */
public class AdvertLoader {
    private static final AdvertLoader INSTANCE = new AdvertLoader();

    public static AdvertLoader get() {
        return INSTANCE;
    }

    public void loadSplash(String location, Activity activity, FrameLayout container, BaseLoadCallback callback) {
        load(activity, container, callback);
    }

    public void loadBanner(String location, Activity activity, FrameLayout container, BaseLoadCallback callback) {
        load(activity, container, callback);
    }

    public void loadInsert(String location, Activity activity, BaseLoadCallback callback) {
        load(activity, null, callback);
    }

    public void loadReward(String location, Activity activity, RewardLoadCallback callback) {
        load(activity, null, callback);
    }

    private void load(Activity activity, FrameLayout container, BaseLoadCallback callback) {
        if (!AdvertInitiator.get().isInitialised(activity)) {
            callback.onError(-2, "advert sdk not initialised");
            return;
        }
        if (!AdvertInitiator.get().isUserVip()) {
            if (container == null) {
                activity.startActivity(new Intent(activity, AdActivity.class));
            } else {
                container.addView(AdActivity.placeholder(activity),
                        FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            }
        }
        callback.onFinish();
    }
}
