/* Stand-in for the maker's library, which no registry serves: a small replacement with only what this project calls. */
package com.fh.library.config;

import com.fh.library.tools.net.model.FreeTimeModel;

public class FhLibConfig {
    /** The ad host that FhNetLoader fetches from, ending with "/". */
    public static String ADV_HOST;
    public static String timeStampNo;
    public static FreeTimeModel appConfig;

    public static String getTimeStampNo() {
        return timeStampNo;
    }

    public static void setAppConfig(FreeTimeModel model) {
        appConfig = model;
    }
}
