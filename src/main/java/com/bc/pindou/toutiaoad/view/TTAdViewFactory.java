/*
 * Builds a TTAdView for each platform view the Flutter engine asks this factory for. The view gets
 * the activity and messenger held since construction, plus the view id and the creation arguments,
 * which arrive through the standard message codec and are cast to a map.
 */
package com.bc.pindou.toutiaoad.view;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/**
 * Creates a TTAdView for each "plugins.fanghe.top/TTAdView" that Dart asks for.
 */
public class TTAdViewFactory extends PlatformViewFactory {
    private final BinaryMessenger messenger;
    private final Activity activity;

    public TTAdViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.messenger = messenger;
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int id, Object args) {
        return new TTAdView(activity, messenger, id, (Map<String, Object>) args);
    }
}
