/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
