/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

/** The result of a JS call: the caller's implementation receives the value or the error. */
public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);
}
