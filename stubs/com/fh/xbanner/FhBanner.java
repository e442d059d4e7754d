/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.xbanner;

import android.content.Context;
import android.widget.FrameLayout;

import com.fh.library.advert.AdActivity;
import com.fh.xbanner.callback.CardShowCallback;

public class FhBanner extends FrameLayout {
    private CardShowCallback showCallback;

    public FhBanner(Context context) {
        super(context);
    }

    public void setShowCallback(CardShowCallback showCallback) {
        this.showCallback = showCallback;
    }

    /** A card a quarter as high as the screen is wide, or nothing. */
    void show(boolean withCard) {
        removeAllViews();
        if (!withCard) {
            if (showCallback != null) {
                showCallback.onEmpty();
            }
            return;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        addView(AdActivity.placeholder(getContext()), width, width / 4);
        if (showCallback != null) {
            showCallback.onUpdate(width, width / 4);
        }
    }
}
