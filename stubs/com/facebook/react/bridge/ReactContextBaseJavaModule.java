/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

import android.app.Activity;

/** Base of a native module that keeps its React context. */
public abstract class ReactContextBaseJavaModule implements NativeModule {
    private final ReactApplicationContext reactApplicationContext;

    public ReactContextBaseJavaModule(ReactApplicationContext reactContext) {
        this.reactApplicationContext = reactContext;
    }

    protected final Activity getCurrentActivity() {
        return reactApplicationContext.getCurrentActivity();
    }
}
