/* Stand-in for Flutter's Android embedding, which no registry here serves: only what this project calls. */
package io.flutter.plugin.common;

/** Values cross the in-memory messenger as they are, so no codec encodes them here. */
public interface MessageCodec<T> {
}
