/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.webview.h5;

public class ParamsModel {
    final String url;
    final String jsMethod;
    final String userId;
    final String webSite;
    final boolean showTitle;

    public ParamsModel(String url, String jsMethod, String userId, String webSite, boolean showTitle) {
        this.url = url;
        this.jsMethod = jsMethod;
        this.userId = userId;
        this.webSite = webSite;
        this.showTitle = showTitle;
    }
}
