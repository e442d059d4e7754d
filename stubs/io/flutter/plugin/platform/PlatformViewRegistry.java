/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
