/*
 * Embeds a web page in Flutter as a native platform view built from its creation parameters. Each
 * instance opens its own method channel, named with the view id, so Dart can tell views apart.
 * adViewActions reports events to Dart on that channel. Calls coming from Dart are accepted but do
 * nothing.
 */
package com.bc.pindou.h5ad;

import android.app.Activity;
import android.view.View;

import com.fh.library.webview.h5.ParamsModel;
import com.fh.library.webview.h5.TabView;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class H5AdView implements PlatformView, MethodChannel.MethodCallHandler {
    private final MethodChannel methodChannel;
    private View layout;

    H5AdView(Activity activity, BinaryMessenger messenger, int id, Map<String, Object> params) {
        // The view id suffix gives each embedded view a separate channel, so several views can
        // exist at once.
        methodChannel = new MethodChannel(messenger, "plugins.fanghe.top/H5AdView_" + id);
        methodChannel.setMethodCallHandler(this);
        // The creation params must hold "url", "userId" and "webSite"; a missing key makes
        // toString throw a NullPointerException and the view is not created.
        String url = params.get("url").toString();
        String userId = params.get("userId").toString();
        String webSite = params.get("webSite").toString();
        layout = new TabView(activity, activity, new ParamsModel(url,"getUserInfoFromAndroid",userId,webSite,true));
    }

    @Override
    public View getView() {
        return layout;
    }
    @Override
    public void dispose() {
        // Only detaches the call handler; the TabView itself is left as it is.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

    }
    /**
     * Sends {"actionType": actionType} to Dart as "H5AdViewActions"; any reply, error or
     * notImplemented answer is ignored.
     */
    void adViewActions(String actionType){
        Map<String, Object> res = new HashMap<>();
        res.put("actionType", actionType);
        methodChannel.invokeMethod("H5AdViewActions", res, new MethodChannel.Result() {
            @Override
            public void success(Object o) {

            }

            @Override
            public void error(String s, String s1, Object o) {

            }

            @Override
            public void notImplemented() {

            }
        });
    }

}
