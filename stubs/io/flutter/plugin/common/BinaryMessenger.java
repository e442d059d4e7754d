/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.plugin.common;

/** One end of the engine's in-memory messenger: a call sent here reaches the other end's handler. */
public interface BinaryMessenger {
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    void send(String channel, MethodCall call, MethodChannel.Result callback);
}
