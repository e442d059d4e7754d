/*
 * Builds an H5AdView for each platform view the Flutter engine asks this factory for. The engine
 * passes the view id and the creation arguments, decoded by the standard message codec, and the
 * view also gets the activity and messenger held since construction.
 */
package com.bc.pindou.h5ad;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates an H5AdView for each "plugins.fanghe.top/H5AdView" that Dart asks for.
 */
public class H5AdViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final Activity activity;

    public H5AdViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int id, Object args) {
        return new H5AdView(activity, messenger, id, (Map<String, Object>) args);
    }
}
