/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react;

import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;

import java.util.List;

/** Creates the React context and registers in it every module that the packages create. */
public class ReactInstanceManager {
    private final ReactApplicationContext currentReactContext;

    ReactInstanceManager(Application application, List<ReactPackage> packages) {
        currentReactContext = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(currentReactContext)) {
                currentReactContext.registerNativeModule(module);
            }
        }
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }
}
