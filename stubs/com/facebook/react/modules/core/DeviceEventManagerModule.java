/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.modules.core;

/** Holds the JS-side emitter of device events. */
public class DeviceEventManagerModule {
    /** The JS side implements this and registers it with the React context. */
    public interface RCTDeviceEventEmitter {
        void emit(String eventName, Object data);
    }
}
