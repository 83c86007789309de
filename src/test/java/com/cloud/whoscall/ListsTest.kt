/*
 * Each test switches on declining scam calls, edits the block and identification lists or the
 * white list through CallFilterCore, then screens an incoming call. Entries are matched on hashed
 * phone and hashed code. An update replaces a list, an insert keeps one entry per phone and code,
 * and a delete removes only entries equal in all three fields. Malformed JSON is rejected before
 * any list changes.
 */
package com.cloud.whoscall

import android.telephony.TelephonyManager
import android.widget.TextView
import com.cloud.whoscall.example.Host
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The lists as the JS app changes them, seen through what the screening service does with them. */
@RunWith(RobolectricTestRunner::class)
class ListsTest {
    /**
     * An empty argument leaves that array empty, as in lists(entry(...), "").
     */
    private fun lists(block: String, identification: String) = """{"Block":[$block],"Identification":[$identification]}"""

    /** What an incoming call from the number meets: "blocked <source>", the overlay's message, or "accepted". */
    private fun Host.screen(number: String): String {
        // A snapshot of the blocked counts, so only the entries added by this call are reported.
        val before = core("getCountBlockedList")
        val response = phoneCall(number, incoming = true)!!
        val overlay = overlay()?.findViewById<TextView>(R.id.notification_call_status)?.text
        callState(TelephonyManager.CALL_STATE_IDLE)
        return when {
            // The new count entries are what follows the old array without its "]". From "resolve
            // []" to "resolve [{...\"source\":\"scam\"...}]", the remainder holds one entry and
            // gives "blocked scam".
            response.rejectCall -> "blocked " + Regex("\"source\":\"(\\w+)\"").findAll(core("getCountBlockedList").removePrefix(before.removeSuffix("]")))
                .map { it.groupValues[1] }.joinToString()
            overlay != null -> overlay.toString()
            else -> "accepted"
        }
    }

    private fun declining() = startedHost().also { it.core("setDeclineScamCall", "true") }

    @Test
    fun insertKeepsOneEntryPerPhoneAndCodePreferringScam() {
        val host = declining()
        host.core("insertCallFilterList", lists(entry("91234567", "junkcall"), entry("61234567", "junkcall")))
        // The stored junkcall entries meet scam entries for the same phone and code, and scam is
        // kept in both lists; the identification list's following junkcall duplicate is dropped
        // too.
        assertEquals("resolve success", host.core("insertCallFilterList",
            lists(entry("91234567", "scam"), "${entry("61234567", "scam")},${entry("61234567", "junkcall")}")))
        assertEquals("blocked scam", host.screen("+85291234567"))
        assertEquals("High risk: reported scam caller", host.screen("+85261234567"))
    }

    @Test
    fun deleteRemovesOnlyExactMatches() {
        val host = declining()
        host.core("insertCallFilterList", lists(entry("91234567", "scam"), entry("61234567", "junkcall")))
        // Neither entry matches exactly: the first differs in source, the second in code, hashed
        // "1" instead of "852", so both stay.
        host.core("deleteCallFilterList", lists(entry("91234567", "junkcall"), entry("61234567", "junkcall", "1")))
        assertEquals("blocked scam", host.screen("+85291234567"))
        assertEquals("Possible risk: reported junk caller", host.screen("+85261234567"))
        host.core("deleteCallFilterList", lists(entry("91234567", "scam"), entry("61234567", "junkcall")))
        assertEquals(listOf("accepted", "accepted"), listOf(host.screen("+85291234567"), host.screen("+85261234567")))
    }

    @Test
    fun updateReplacesAndANullOrMissingAreaCodeIsEmpty() {
        val host = declining()
        host.core("insertCallFilterList", lists(entry("91234567", "scam"), entry("61234567", "junkcall")))
        // Both lists are replaced, and a missing area_code and a null area_code are both stored as
        // empty.
        host.core("updateCallFilterList", lists("""{"phone":"${hash("51234567")}","source":"scam"}""",
            """{"phone":"${hash("61234567")}","source":"scam","area_code":null}"""))
        assertEquals("accepted", host.screen("+85291234567"))
        assertEquals("blocked scam", host.screen("51234567"))
        // A number without a country code matches the entry with an empty code, giving High risk;
        // with +852 the code differs, giving Potential risk.
        assertEquals("High risk: reported scam caller", host.screen("61234567"))
        assertEquals("Potential risk: reported scam caller", host.screen("+85261234567"))
        // An empty argument clears both lists.
        host.core("updateCallFilterList", "")
        assertEquals(listOf("accepted", "accepted"), listOf(host.screen("51234567"), host.screen("61234567")))
        host.core("insertCallFilterList", lists(entry("91234567", "scam"), entry("91234567", "scam")))
        assertEquals("resolve success", host.core("deleteAllCallFilterList"))
        assertEquals("accepted", host.screen("+85291234567"))
    }

    private fun assertJsonError(result: String) = assertTrue(result, result.startsWith("reject FILTER_JSON_ERROR Failed to parse filterJson: "))

    @Test
    fun malformedOrMissingArraysRejectBeforeAnythingIsStored() {
        val host = declining()
        for (method in listOf("insertCallFilterList", "deleteCallFilterList", "updateCallFilterList")) {
            assertJsonError(host.core(method, """{"Block":[${entry("91234567", "scam")}]}"""))
            assertJsonError(host.core(method, """{"Identification":[]}"""))
            assertJsonError(host.core(method, "not json"))
        }
        for (method in listOf("insertWhiteList", "deleteWhiteList", "updateWhiteList")) {
            assertJsonError(host.core(method, """{"Block":[]}"""))
        }
        // The Block-only JSON in the first loop stored nothing, so the number is still accepted
        // and the white list is still empty.
        assertEquals("accepted", host.screen("+85291234567"))
        assertEquals("resolve []", host.core("getWhiteList"))
    }

    @Test
    fun whiteListKeepsTheFirstOfEachPhoneAndCode() {
        val host = declining()
        host.core("insertCallFilterList", lists(entry("51234567", "scam"), ""))
        // Both entries share phone and code, so only the first, with source user, is kept, as
        // again for the next insert's repeat. An entry without area_code gets "".
        host.core("insertWhiteList", """{"White":[{"phone":"+85251234567","source":"user","area_code":"852"},{"phone":"+85251234567","source":"scam","area_code":"852"}]}""")
        host.core("insertWhiteList", """{"White":[{"phone":"+85251234567","source":"other","area_code":"852"},{"phone":"123","source":"user"}]}""")
        assertEquals("""resolve [{"phone":"+85251234567","source":"user","area_code":"852"},{"phone":"123","source":"user","area_code":""}]""",
            host.core("getWhiteList"))
        // The white-list entry wins over the block entry for the same number.
        assertEquals("accepted", host.screen("+85251234567"))
        // "123" differs in source and stays; the other entry matches in all three fields and is
        // removed, so the block entry applies again.
        host.core("deleteWhiteList", """{"White":[{"phone":"123","source":"other","area_code":""},{"phone":"+85251234567","source":"user","area_code":"852"}]}""")
        assertEquals("""resolve [{"phone":"123","source":"user","area_code":""}]""", host.core("getWhiteList"))
        assertEquals("blocked scam", host.screen("+85251234567"))
        host.core("updateWhiteList", """{"White":[{"phone":"456","source":"user","area_code":"1"}]}""")
        assertEquals("""resolve [{"phone":"456","source":"user","area_code":"1"}]""", host.core("getWhiteList"))
        host.core("deleteAllWhiteList")
        assertEquals("resolve []", host.core("getWhiteList"))
    }
}
