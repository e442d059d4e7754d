/* Stand-in for the maker's ad SDK, which is not rebuilt here: only what this project calls, showing plain placeholders. */
package com.fh.library.webview.h5;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;
import android.widget.FrameLayout;

/** A page holding a WebView that loads the url. */
public class TabView extends FrameLayout {
    public TabView(Context context, Activity activity, ParamsModel params) {
        super(context);
        WebView webView = new WebView(context);
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.loadUrl(params.url);
    }
}
