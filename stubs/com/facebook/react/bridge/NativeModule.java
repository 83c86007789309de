/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

/** A module that JS finds by its name. */
public interface NativeModule {
    String getName();
}
