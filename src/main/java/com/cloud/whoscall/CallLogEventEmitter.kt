/*
 * Native module that pushes call-log and status maps to JavaScript through the device event
 * emitter, under the names "callLogEvent" and "statusEvent". CallFilterHelper.init builds one from
 * the current React context and calls its two send methods.
 */
package com.cloud.whoscall

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class CallLogEventEmitter(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {

    private val mContext: ReactApplicationContext = reactContext

    fun sendCallLogEvent(params: WritableMap) {
        sendEvent("callLogEvent", params)
    }

    fun sendStatusEvent(params: WritableMap) {
        sendEvent("statusEvent", params)
    }

    private fun sendEvent(eventName: String, params: WritableMap) {
        mContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(eventName, params)
    }

    /**
     * addListener and removeListeners are left empty; NativeEventEmitter on the JavaScript side
     * calls them, so they only need to exist.
     */
    @ReactMethod
    fun addListener(eventName: String) {
    }

    @ReactMethod
    fun removeListeners(count: Int) {
    }

    override fun getName(): String {
        return "CallLogEventEmitter" // 模块名称
    }
}
