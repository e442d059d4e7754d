/*
 * Registers the factory for the web-page platform view with the Flutter engine. The activity is
 * passed in through registerWith and handed to every view the factory creates.
 */
package com.bc.pindou.h5ad;

import android.app.Activity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;

public class H5AdViewFlutterPlugin  implements FlutterPlugin {
    private Activity activity;
    private H5AdViewFlutterPlugin(Activity mainActivity) {
        this.activity = mainActivity;
    }
    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
        // Dart has to request exactly this view type string to get an H5AdView.
        flutterPluginBinding.getPlatformViewRegistry().registerViewFactory(
                "plugins.fanghe.top/H5AdView",
                new H5AdViewFactory(flutterPluginBinding.getBinaryMessenger(),activity));
    }
    public static void registerWith(PluginRegistry registry, Activity activity) {
        registry.add(new H5AdViewFlutterPlugin(activity));
    }
    @Override
    public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {

    }
}
