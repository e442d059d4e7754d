/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.advert.interfacer;

public interface VipStatusInterface {
    boolean isUserVip();
}
