package com.cloud.whoscall

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext

/**
 * Registers the call filter's native modules, which JS finds by their names.
 */
class CallFilterPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> {
        return listOf(CallFilterCore(reactContext), CallLogEventEmitter(reactContext))
    }
}
