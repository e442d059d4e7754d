/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.tools.database;

import com.fh.library.tools.net.model.AdvertModel;

import org.litepal.LitePal;

public class DataBaseLoader {
    /** The first stored advert, or null. */
    public static AdvertModel getAdvertAppId() {
        return LitePal.findFirst(AdvertModel.class);
    }
}
