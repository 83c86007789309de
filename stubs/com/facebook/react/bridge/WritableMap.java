/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

/** A map that native code fills and JS reads. */
public interface WritableMap {
    void putString(String key, String value);
}
