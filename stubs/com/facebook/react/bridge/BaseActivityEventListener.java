/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Intent;

/** Receives activity results; does nothing unless overridden. */
public abstract class BaseActivityEventListener {
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
