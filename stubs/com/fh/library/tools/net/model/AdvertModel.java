/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.tools.net.model;

import org.litepal.crud.LitePalSupport;

/** One advert of the ad host's list; the JSON names are the field names. */
public class AdvertModel extends LitePalSupport {
    private String advert_location;
    private String advert_param_0;

    public String getAdvert_location() {
        return advert_location;
    }

    public String getAdvert_param_0() {
        return advert_param_0;
    }
}
