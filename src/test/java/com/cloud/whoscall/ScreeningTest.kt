/*
 * Drives the call-screening service through the Host test harness under Robolectric. Each test
 * seeds block, identification and white lists through core, places incoming or outgoing calls with
 * phoneCall, then checks the returned call response, the floating overlay's text, colour and
 * position, and the counters the core reports. core takes a method name and an argument string and
 * returns the promise's outcome as text such as "resolve success" or "resolve []", which the tests
 * compare literally. An overlay stays up until a call state change or a button click dismisses it,
 * so tests that place several calls dismiss between them.
 */
package com.cloud.whoscall

import android.graphics.drawable.GradientDrawable
import android.telephony.TelephonyManager
import android.view.Gravity
import android.view.MotionEvent
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.cloud.whoscall.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class ScreeningTest {
    /**
     * Builds a started host with 91234567 and 51234567 blocked, five numbers identified as scam or
     * junkcall, and +85251234567 white-listed, so the white list overlaps entries in both other
     * lists; decline sets whether scam calls are rejected or only flagged.
     */
    private fun listedHost(language: String = "en", decline: Boolean = true): Host {
        val host = startedHost(language)
        host.core("insertCallFilterList", """{"Block":[${entry("91234567", "scam")},${entry("51234567", "scam")}],
            "Identification":[${entry("91234567", "scam")},${entry("61234567", "junkcall")},${entry("4155550123", "scam")},${entry("4155550199", "junkcall")},${entry("51234567", "scam")}]}""")
        // This is the same number that the block list names, which lets the white-list test show
        // which list takes precedence.
        host.core("insertWhiteList", """{"White":[{"phone":"+85251234567","source":"user","area_code":"852"}]}""")
        host.core("setDeclineScamCall", "$decline")
        return host
    }

    /**
     * Both overlay helpers assume an overlay is showing and throw if none is.
     */
    private fun Host.overlayText(id: Int) = overlay()!!.findViewById<TextView>(id).text.toString()
    /**
     * Reads the fill colour of the overlay's background, which tests compare against risk colours
     * resolved through colour.
     */
    private fun Host.overlayColour() = (overlay()!!.background as GradientDrawable).color!!.defaultColor
    private fun colour(id: Int) = ContextCompat.getColor(RuntimeEnvironment.getApplication(), id)
    /**
     * Pulls each counter value, in order, out of the JSON that the list call returns; the pattern
     * matches a single digit only, so counts of ten or more would not appear.
     */
    private fun counts(host: Host, list: String) = Regex("\"counter\":\"(\\d)\"").findAll(host.core(list)).map { it.groupValues[1] }.toList()

    @Test
    fun blacklistedCallerIsRejectedAndCounted() {
        val host = listedHost()
        // The spaced form is still rejected as the blocked 91234567.
        val response = host.phoneCall("+852 9123 4567", incoming = true)!!
        assertTrue(response.rejectCall && response.disallowCall && response.skipNotification)
        // A rejected call keeps its call-log entry and raises no overlay.
        assertFalse(response.skipCallLog)
        assertNull(host.overlay())
        // The blocked list then holds one entry whose counter reads 4 and whose source is scam.
        assertEquals(listOf("4"), counts(host, "getCountBlockedList"))
        assertTrue(host.core("getCountBlockedList").contains("\"source\":\"scam\""))
        assertEquals("resolve success", host.core("clearCountList"))
        assertEquals("resolve []", host.core("getCountBlockedList"))
    }

    @Test
    fun outgoingCallsAreLeftAloneAndAFilterThatIsOffLetsCallsThrough() {
        val host = listedHost()
        // Outgoing calls get no response at all.
        assertNull(host.phoneCall("+85291234567", incoming = false))
        // With the filter off, even the blocked number passes with no overlay and no count.
        host.core("updateCallFilterStatus", "false")
        assertFalse(host.phoneCall("+85291234567", incoming = true)!!.rejectCall)
        assertNull(host.overlay())
        assertEquals("resolve []", host.core("getCountBlockedList"))
    }

    @Test
    fun whiteListedOrNotDecliningAcceptsTheCall() {
        val host = listedHost()
        // The white list wins over the block and identification entries for the same number.
        assertFalse(host.phoneCall("+85251234567", incoming = true)!!.rejectCall)
        assertNull(host.overlay())
        // Turning declining off takes effect at once: the blocked number now rings with the
        // high-risk overlay, and nothing is added to the blocked counts.
        assertEquals("resolve success", host.core("setDeclineScamCall", "false"))
        assertFalse(host.phoneCall("+85291234567", incoming = true)!!.rejectCall)
        assertEquals("High risk: reported scam caller", host.overlayText(R.id.notification_call_status))
        assertEquals("resolve []", host.core("getCountBlockedList"))
    }

    @Test
    fun identifiedCallersGetTheirOverlayAndCount() {
        val host = listedHost(decline = false)
        // A Hong Kong scam number is high risk in red, a foreign scam number is potential risk in
        // yellow, and a junk caller is possible risk in orange.
        val cases = listOf(
            Triple("+85291234567", "High risk: reported scam caller", R.color.redRiskColor),
            Triple("+14155550123", "Potential risk: reported scam caller", R.color.yellowRiskColor),
            Triple("+85261234567", "Possible risk: reported junk caller", R.color.orangeRiskColor))
        for ((number, message, colour) in cases) {
            assertFalse(host.phoneCall(number, incoming = true)!!.rejectCall)
            assertEquals(message, host.overlayText(R.id.notification_call_status))
            assertEquals("Dismiss", host.overlayText(R.id.cancel_button))
            assertEquals(colour(colour), host.overlayColour())
            // Going idle dismisses the overlay before the next call.
            host.callState(TelephonyManager.CALL_STATE_IDLE)
        }
        // A foreign junk caller gets no overlay.
        host.phoneCall("+14155550199", incoming = true)
        assertNull(host.overlay())
        // Three counters appear in the identified list after these calls; clearCountList empties
        // it as it does the blocked list.
        assertEquals(listOf("3", "1", "2"), counts(host, "getCountIdentifiedList"))
        host.core("clearCountList")
        assertEquals("resolve []", host.core("getCountIdentifiedList"))
    }

    @Test
    fun overlayTextFollowsTheLanguage() {
        val expected = mapOf("en" to listOf("High risk: reported scam caller", "Dismiss"),
            "zh-hans" to listOf("高风险：已被举报的诈骗来电", "关闭"), "zh-hant" to listOf("高風險：已被舉報的詐騙來電", "關閉"))
        val host = listedHost(decline = false)
        for ((language, texts) in expected) {
            // Switching language with initCallFilter changes the next overlay's text without
            // reseeding the lists.
            host.core("initCallFilter", """{"language":"$language"}""")
            host.phoneCall("+85291234567", incoming = true)
            assertEquals(texts, listOf(host.overlayText(R.id.notification_call_status), host.overlayText(R.id.cancel_button)))
            // Dismisses each overlay so that the next round's call shows a fresh one.
            host.overlay()!!.findViewById<Button>(R.id.cancel_button).performClick()
        }
    }

    @Test
    fun overlayGoesAwayOnCallStatesAndButtonsAndMovesWhenDragged() {
        val host = listedHost(decline = false)
        // Each way of dismissing is tried against a fresh overlay raised by the same junk number.
        val dismissals = listOf<() -> Unit>(
            { host.callState(TelephonyManager.CALL_STATE_IDLE) },
            { host.callState(TelephonyManager.CALL_STATE_OFFHOOK) },
            { host.overlay()!!.findViewById<Button>(R.id.close_button).performClick() },
            { host.overlay()!!.findViewById<Button>(R.id.cancel_button).performClick() })
        for (dismiss in dismissals) {
            host.phoneCall("+85261234567", incoming = true)
            assertNotNull(host.overlay())
            dismiss()
            assertNull(host.overlay())
        }
        host.phoneCall("+85261234567", incoming = true)
        val overlay = host.overlay()!!
        val params = overlay.layoutParams as WindowManager.LayoutParams
        val shown = listOf(params.x, params.y)
        // The first drag moves by (+30, −20) from its down point. The second DOWN resets the
        // anchor, so its move adds only (+10, 0), giving x + 40 and y − 20 overall.
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100f, 200f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, 130f, 180f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 2, MotionEvent.ACTION_DOWN, 130f, 180f, 0))
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 3, MotionEvent.ACTION_MOVE, 140f, 180f, 0))
        val moved = overlay.layoutParams as WindowManager.LayoutParams
        assertEquals(listOf(shown[0] + 40, shown[1] - 20, Gravity.CENTER), listOf(moved.x, moved.y, moved.gravity))
    }

    @Test
    fun theUnboundServiceStopsWatchingCallStatesUnlessItsOverlayIsUp() {
        val host = listedHost(decline = false)
        // Reads Robolectric's record of the telephony callbacks registered on the service's
        // telephony manager.
        fun callbacks() = ReflectionHelpers.getField<List<Any>>(
            shadowOf(host.service!!.getSystemService(TelephonyManager::class.java)), "telephonyCallbackRegistrations")
        // A number on no list raises no overlay and leaves no callback registered. An identified
        // number's overlay keeps one callback registered until going idle takes the overlay down.
        host.phoneCall("+85298765432", incoming = true)
        assertEquals(0, callbacks().size)
        host.phoneCall("+85261234567", incoming = true)
        assertEquals(1, callbacks().size)
        host.callState(TelephonyManager.CALL_STATE_IDLE)
        assertNull(host.overlay())
    }
}
