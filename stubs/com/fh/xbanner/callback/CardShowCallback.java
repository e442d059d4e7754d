/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.xbanner.callback;

public interface CardShowCallback {
    void onUpdate(int width, int height);

    void onEmpty();
}
