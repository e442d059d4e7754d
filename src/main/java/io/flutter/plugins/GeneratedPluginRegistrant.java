package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

/**
 * What Flutter's tool generates from the pub plugins. This project has no pub plugins whose
 * Android code is here, so it registers none.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
    }
}
