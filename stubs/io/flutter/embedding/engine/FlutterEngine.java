/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.embedding.engine;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The engine without Dart: an in-memory messenger with the platform's end, which plugins get, and
 * Dart's end, which the host's Dart side (the runner, tests) calls through.
 */
public class FlutterEngine {
    private final Activity activity;
    private final ViewGroup platformViews;
    private final End platformEnd = new End();
    private final End dartEnd = new End();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();

    public FlutterEngine(Activity activity, ViewGroup platformViews) {
        this.activity = activity;
        this.platformViews = platformViews;
        platformEnd.other = dartEnd;
        dartEnd.other = platformEnd;
    }

    /** Adding a plugin attaches it at once, to the engine and, when it is ActivityAware, to the activity. */
    public PluginRegistry getPlugins() {
        return plugin -> {
            plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(platformEnd,
                    (type, factory) -> viewFactories.putIfAbsent(type, factory) == null));
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onAttachedToActivity(new ActivityPluginBinding() {
                });
            }
        };
    }

    public BinaryMessenger getDartMessenger() {
        return dartEnd;
    }

    /** What Dart's AndroidView does: the registered factory makes the view, and it is shown. */
    public View createPlatformView(String viewType, int id, Object creationParams) {
        PlatformViewFactory factory = viewFactories.get(viewType);
        if (factory == null) {
            throw new IllegalArgumentException("no view factory for " + viewType);
        }
        View view = factory.create(activity, id, creationParams).getView();
        platformViews.addView(view);
        return view;
    }

    private static final class End implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
        private End other;

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            if (handler == null) {
                handlers.remove(channel);
            } else {
                handlers.put(channel, handler);
            }
        }

        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result callback) {
            MethodChannel.MethodCallHandler handler = other.handlers.get(channel);
            MethodChannel.Result reply = callback != null ? callback : new MethodChannel.Result() {
                public void success(Object result) {
                }

                public void error(String errorCode, String errorMessage, Object errorDetails) {
                }

                public void notImplemented() {
                }
            };
            if (handler == null) {
                reply.notImplemented();
                return;
            }
            try {
                handler.onMethodCall(call, reply);
            } catch (RuntimeException e) {
                reply.error("error", e.toString(), null);
            }
        }
    }
}
