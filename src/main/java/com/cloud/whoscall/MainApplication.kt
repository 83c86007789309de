/*
 * Serves as the ReactApplication that CallFilterHelper.init casts its application context to,
 * supplying a ReactNativeHost whose only package is CallFilterPackage.
 */
package com.cloud.whoscall

import android.app.Application
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage

class MainApplication : Application(), ReactApplication {
    private val mReactNativeHost: ReactNativeHost = object : ReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(CallFilterPackage())
    }

    override fun getReactNativeHost(): ReactNativeHost = mReactNativeHost

    override fun onCreate() {
        super.onCreate()
    }
}
