/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.webview.h5;

/** Only the url is used: the stand-in page has no JS bridge or title bar. */
public class ParamsModel {
    final String url;

    public ParamsModel(String url, String jsMethod, String userId, String webSite, boolean showTitle) {
        this.url = url;
    }
}
