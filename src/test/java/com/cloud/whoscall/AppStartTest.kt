/*
 * Checks that the application registers both call filter modules under the names JS uses. Once the
 * four grants are given, initCallFilter must resolve and switching the filter on must emit exactly
 * one enabled status event.
 */
package com.cloud.whoscall

import com.cloud.whoscall.example.Host
import com.facebook.react.ReactApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun appRegistersModulesAndEnablingEmitsStatus() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ReactApplication)
        val context = (app as ReactApplication).reactNativeHost.reactInstanceManager.currentReactContext!!
        assertTrue(context.getNativeModule("CallFilterCore") is CallFilterCore)
        assertTrue(context.getNativeModule("CallLogEventEmitter") is CallLogEventEmitter)

        val host = Host(app)
        listOf("role", "phone", "calllog", "overlay").forEach(host::grant)
        assertEquals("resolve Init call filter successfully.", host.js("CallFilterCore", "initCallFilter", """{"language":"en"}"""))
        host.js("CallFilterCore", "updateCallFilterStatus", "true")
        // A single event also shows that initCallFilter on its own emits none.
        assertEquals(listOf("statusEvent {statusUpdate=enabled}"), host.events)
    }
}
