/*
 * Hosts one native ad inside a Flutter platform view, backed by a FrameLayout container. The
 * constructor reads "type", "location", "width" and "height" from the creation params and starts
 * the loader for that type. Splash, banner and card ads load into the container, while the quit ad
 * opens as a separate insert. Results go back to Dart on a channel named with the view id:
 * "TTAdViewActions" for splash, "TTBannerAdClose"/"TTBannerAdOnError" for banner, and
 * "CardUpdate"/"CardAdClose" for card. Incoming calls are ignored.
 */
package com.bc.pindou.toutiaoad.view;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.fh.library.advert.callback.BaseLoadCallback;
import com.fh.library.advert.loader.AdvertLoader;
import com.fh.xbanner.FhBanner;
import com.fh.xbanner.FhBannerLoader;
import com.fh.xbanner.callback.CardShowCallback;
import com.fh.xbanner.callback.InnerPageCallBack;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class TTAdView implements PlatformView, MethodChannel.MethodCallHandler {
    private FrameLayout container;
    private Activity activity;
    private final MethodChannel methodChannel;

    TTAdView(Activity activity, BinaryMessenger messenger, int id, Map<String, Object> params) {
        this.activity = activity;
        // The container has to exist before the loaders below run, because they add their views
        // into it.
        if(container==null) container = new FrameLayout(activity);
        methodChannel = new MethodChannel(messenger, "plugins.fanghe.top/TTAdView_" + id);
        methodChannel.setMethodCallHandler(this);
        // "type", "location", "width" and "height" are read for every type, so each must be
        // present and width and height numeric, even for types that ignore the size.
        String type = params.get("type").toString();
        String location = params.get("location").toString();
        Integer width = Integer.parseInt(params.get("width").toString());
        Integer height = Integer.parseInt(params.get("height").toString());
        // An unknown type loads nothing, so the view stays an empty container.
        switch (type) {
            case "cardAd":
                // "userId" is read only for card ads.
                String userId = params.get("userId").toString();
                createCardAd(location, width, height,userId);
                break;
            case "splashAd":
                createSplashAd(location, width, height);
                break;
            case "quitAd":
                createQuitAd(location, width, height);
                break;
            case "bannerAd":
                createBannerAd(location, width, height);
                break;
            default:
                break;
        }
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void dispose() {
        // Only the incoming handler is removed; loader callbacks can still send on the channel
        // afterwards.
        methodChannel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall methodCall, MethodChannel.Result result) {

    }
    private void createSplashAd(String location, Integer width, Integer height) {
        AdTimestampOverlay.ensureTimestamp();
        // A finished splash sends "onAdTimeOver" and a failed one sends "onAdSkip", so Dart moves
        // on in either case.
        AdvertLoader.get().loadSplash(location, activity, container, new BaseLoadCallback() {
            @Override
            public void onFinish() {
                Log.d("[csj] ", "showOpenAdvert onFinish()");
                adViewActions("onAdTimeOver");
            }

            @Override
            public void onError(int code, String errorMsg) {
                Log.e("[csj] ", "showOpenAdvert onError() errorCode : " + code + " ; errorMsg : " + errorMsg);
                adViewActions("onAdSkip");
            }
        });
    }

    /**
     * Sends {"actionType": actionType} to Dart as "TTAdViewActions"; replies are ignored.
     */
    void adViewActions(String actionType) {
        Map<String, Object> res = new HashMap<>();
        res.put("actionType", actionType);
        methodChannel.invokeMethod("TTAdViewActions", res, new MethodChannel.Result() {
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
    /**
     * Loads an insert ad over the activity instead of into the container. Its callbacks are empty,
     * so Dart gets no event back.
     */
    void createQuitAd(String location, Integer width, Integer height) {
        AdTimestampOverlay.ensureTimestamp();
        AdvertLoader.get().loadInsert(location, activity, new BaseLoadCallback() {
            @Override
            public void onFinish() {

            }

            @Override
            public void onError(int i, String s) {

            }
        });
    }

    /**
     * The banner goes into the container. On finish Dart gets "TTBannerAdClose" with {"location"};
     * on error it gets "TTBannerAdOnError" with the SDK's message string as the argument.
     */
    void createBannerAd(String location, Integer width, Integer height) {
        AdvertLoader.get().loadBanner(location,activity,container,new BaseLoadCallback() {
            @Override
            public void onFinish() {
                Map<String, Object> res = new HashMap<>();
                res.put("location", location);
                methodChannel.invokeMethod("TTBannerAdClose",res);
            }

            @Override
            public void onError(int i, String s) {
                Map<String, Object> res = new HashMap<>();
                res.put("location", location);
                methodChannel.invokeMethod("TTBannerAdOnError",s);

            }
        });
    }
    void createCardAd(String location, Integer width, Integer height, String userId) {
        // If the banner has no FrameLayout params yet, it gets full width with wrapped height, and
        // is pinned to the bottom centre of the container.
        FhBanner banner = new FhBanner(activity);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) banner.getLayoutParams();
        if(layoutParams==null) layoutParams =new  FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        Log.d("testLayoutParams", "TTAdView() , banner layoutParams = " + layoutParams);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        container.addView(banner, layoutParams);
        // The inner-page callback is empty, so links the card asks to open are not handled here.
        FhBannerLoader.get().initBanner(location, banner, activity, userId, new InnerPageCallBack() {
            @Override
            public void goInnerPage(String link, String param) {
            }
        });
        // Size updates are forwarded with the location, width and height, and emptying with the
        // location, so Dart can resize or remove the card.
        banner.setShowCallback(new CardShowCallback() {
            @Override
            public void onUpdate(int width, int height) {
                Map<String, Object> res = new HashMap<>();
                res.put("location", location);
                res.put("width", width);
                res.put("height", height);
                methodChannel.invokeMethod("CardUpdate",res);
                Log.d("testLayoutParams", "size 更新 ，现在尺寸 ： [ " + width + " * " + height + " ]");
            }

            @Override
            public void onEmpty() {

                Map<String, Object> res = new HashMap<>();
                res.put("location", location);
                methodChannel.invokeMethod("CardAdClose",res);
                Log.d("testLayoutParams", "清空卡片");
            }
        });
    }
}
