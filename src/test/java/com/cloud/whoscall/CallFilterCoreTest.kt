/*
 * Drives CallFilterCore through Host and reads results as "resolve ..." or "reject code message"
 * strings. The tests cover config parsing in initCallFilter and the requests made when switching
 * on without grants. They check that the status is enabled only with every grant and the service
 * flag, that status events fire only on a change, and that getAndroidPermission reports each grant
 * separately.
 */
package com.cloud.whoscall

import android.Manifest
import android.app.role.RoleManager
import android.provider.Settings
import com.cloud.whoscall.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class CallFilterCoreTest {
    /**
     * A getter, so each use returns the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun initRejectsBadConfigAndStoresLanguage() {
        val host = Host(app)
        // A config without a "language" key is rejected with the JSON parser's message.
        assertEquals("reject INIT_CALL_FILTER_ERROR Failed to parse configJson: No value for language",
            host.core("initCallFilter", """{"lang":"en"}"""))
        assertTrue(host.core("initCallFilter", "not json").startsWith("reject INIT_CALL_FILTER_ERROR"))
        assertEquals("resolve Init call filter successfully.", host.core("initCallFilter", """{"language":"zh-hans"}"""))
    }

    @Test
    fun switchingOnAsksForGrantsAndSetsTheServiceFlag() {
        val host = startedHost(grants = emptyList())
        val activity = shadowOf(host.activity)
        assertEquals(listOf(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG),
            activity.lastRequestedPermission.requestedPermissions.toList())
        // nextStartedActivityForResult takes activities off a queue: the overlay settings screen,
        // request 170, comes first, and the next call gives request 1001.
        val overlay = activity.nextStartedActivityForResult
        assertEquals(170, overlay.requestCode)
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        assertEquals(1001, activity.nextStartedActivityForResult.requestCode)
        assertEquals("resolve disabled", host.core("getCallFilterStatus"))
        assertEquals(emptyList<String>(), host.events)

        // The grants alone emit nothing; the status is checked again when request 1001's result
        // arrives with -1, RESULT_OK.
        ALL_GRANTS.forEach(host::grant)
        assertEquals(emptyList<String>(), host.events)
        host.activityResult(1001, -1)
        assertEquals("resolve enabled", host.core("getCallFilterStatus"))
        assertEquals(listOf("statusEvent {statusUpdate=enabled}"), host.events)
    }

    @Test
    fun statusEventsOnlyOnChange() {
        val host = startedHost()
        assertEquals("resolve enabled", host.core("updateCallFilterStatus", "true"))
        // The start emitted "enabled". Switching on again and this result change nothing. Without
        // overlays, the first 170 result emits "disabled" and the second nothing. Switching off
        // while disabled emits nothing, so two events remain.
        host.activityResult(1001, -1)
        ShadowSettings.setCanDrawOverlays(false)
        host.activityResult(170, 0)
        host.activityResult(170, 0)
        ShadowSettings.setCanDrawOverlays(true)
        assertEquals("resolve disabled", host.core("updateCallFilterStatus", "false"))
        assertEquals(listOf("statusEvent {statusUpdate=enabled}", "statusEvent {statusUpdate=disabled}"), host.events)
    }

    @Test
    fun statusNeedsEveryGrantAndTheServiceFlag() {
        val revoke = listOf<(Host) -> Unit>(
            { shadowOf(app.getSystemService(RoleManager::class.java)).removeHeldRole(RoleManager.ROLE_CALL_SCREENING) },
            { shadowOf(app).denyPermissions(Manifest.permission.READ_CALL_LOG) },
            { shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE) },
            { ShadowSettings.setCanDrawOverlays(false) },
            { it.core("updateCallFilterStatus", "false") })
        // Each case starts a fresh host, removes one requirement and expects disabled, then
        // restores every grant.
        for (missing in revoke) {
            val host = startedHost()
            assertEquals("resolve enabled", host.core("getCallFilterStatus"))
            missing(host)
            assertEquals("resolve disabled", host.core("getCallFilterStatus"))
            ALL_GRANTS.forEach(host::grant)
        }
    }

    @Test
    fun androidPermissionReportsEachGrant() {
        val host = startedHost(grants = listOf("role", "overlay"))
        assertEquals("""resolve {"CallScreeningRole":true,"CalLogPermission":false,"PhoneStatePermission":false,"DrawOverlaysPermission":true}""",
            host.core("getAndroidPermission"))
    }
}
