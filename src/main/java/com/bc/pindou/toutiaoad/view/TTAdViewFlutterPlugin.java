/*
 * Registers the factory for the native ad platform view with the Flutter engine. registerWith
 * supplies the activity, which every TTAdView from this factory receives for loading ads.
 */
package com.bc.pindou.toutiaoad.view;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class TTAdViewFlutterPlugin  implements FlutterPlugin {
    private Activity activity;

    private TTAdViewFlutterPlugin(Activity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        // Dart must request exactly this view type string to get a TTAdView.
        flutterPluginBinding.getPlatformViewRegistry()
                .registerViewFactory("plugins.fanghe.top/TTAdView",
                        new TTAdViewFactory(flutterPluginBinding.getBinaryMessenger(),activity));
    }
    public static void registerWith(PluginRegistry registry, Activity activity) {
        registry.add(new TTAdViewFlutterPlugin(activity));
    }
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }
}
