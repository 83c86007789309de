/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The context that native modules share: the registered modules by name, the JS-side modules that
 * the host registers, the current activity and the listeners of activity results.
 */
public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, Object> jsModules = new HashMap<>();
    private final Set<BaseActivityEventListener> activityEventListeners = new CopyOnWriteArraySet<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void registerNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    /** The host's JS side registers what it answers to, such as the device event emitter. */
    public <T> void registerJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    public <T> T getJSModule(Class<T> type) {
        Object module = jsModules.get(type);
        if (module == null) {
            throw new IllegalStateException("No JS module registered for " + type.getName());
        }
        return type.cast(module);
    }

    /** The host calls this when an activity comes to the front. */
    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void addActivityEventListener(BaseActivityEventListener listener) {
        activityEventListeners.add(listener);
    }

    /** The host hands every activity result to each registered listener. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (BaseActivityEventListener listener : activityEventListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }
}
