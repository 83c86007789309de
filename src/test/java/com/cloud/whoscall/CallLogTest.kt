/*
 * Fills the call log with five rows dated 1000 to 5000, lists four identified numbers and one
 * white-listed number, adds a contact, then reads getCallLogList pages as JSON. It checks paging,
 * the identify label by list source and stored language, contact names, the empty result while the
 * filter is off, and that each call log change is emitted once.
 */
package com.cloud.whoscall

import android.provider.CallLog
import com.cloud.whoscall.example.Host
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CallLogTest {
    private fun loggedHost(language: String = "en"): Host {
        val host = startedHost(language)
        // 91234567 is scam under code 852 and is expected as High risk. 4155550123 is scam under
        // 852 though logged with +1, so Potential risk. 61234567 is junkcall, so Possible risk.
        // 51234567 is scam but white-listed, so unlabelled.
        host.core("insertCallFilterList", """{"Block":[],"Identification":[${entry("91234567", "scam")},${entry("4155550123", "scam")},${entry("61234567", "junkcall")},${entry("51234567", "scam")}]}""")
        host.core("insertWhiteList", """{"White":[{"phone":"+85251234567","source":"user","area_code":"852"}]}""")
        host.addCallLog("+852 9123 4567", CallLog.Calls.MISSED_TYPE, 0, 1000)
        host.addCallLog("+14155550123", CallLog.Calls.INCOMING_TYPE, 42, 2000)
        host.addCallLog("+85261234567", CallLog.Calls.INCOMING_TYPE, 5, 3000)
        host.addCallLog("+85251234567", CallLog.Calls.OUTGOING_TYPE, 65, 4000)
        host.addCallLog("+85298765432", CallLog.Calls.INCOMING_TYPE, 1, 5000)
        host.addContact("Chan Tai Man", "+85261234567")
        return host
    }

    private fun page(host: Host, page: Int, size: Int, field: String): List<String> {
        // The result is "resolve " followed by a JSON array, and page and size go as two words.
        val rows = JSONArray(host.core("getCallLogList", "$page $size").removePrefix("resolve "))
        return (0 until rows.length()).map { rows.getJSONObject(it).getString(field) }
    }

    @Test
    fun changesInTheCallLogAreEmittedOnceSwitchedOn() {
        val host = loggedHost()
        assertEquals(5, host.events.count { it == "callLogEvent {callLogUpdate=update}" })
        assertEquals(listOf("5000", "4000", "3000", "2000", "1000"), page(host, 1, 10, "date"))
    }

    @Test
    fun switchingOnAgainOrReinitialisingWatchesTheCallLogOnce() {
        val host = startedHost()
        host.core("updateCallFilterStatus", "true")
        host.core("initCallFilter", """{"language":"en"}""")
        host.core("updateCallFilterStatus", "true")
        host.addCallLog("+85298765432", CallLog.Calls.INCOMING_TYPE, 1, 5000)
        // One insert gives one event though the filter was switched on twice and reinitialised, so
        // the call log is watched only once.
        assertEquals(1, host.events.count { it == "callLogEvent {callLogUpdate=update}" })
    }

    @Test
    fun pagesAreOneBasedNewestFirst() {
        val host = loggedHost()
        // Page 2 of size 2 holds the third and fourth newest rows, dated 3000 and 2000; page 3
        // holds only the oldest, and page 4 nothing.
        assertEquals(listOf("+85261234567", "+14155550123"), page(host, 2, 2, "phoneNumber"))
        assertEquals(listOf("+852 9123 4567"), page(host, 3, 2, "phoneNumber"))
        assertEquals(emptyList<String>(), page(host, 4, 2, "phoneNumber"))
    }

    @Test
    fun identifiedNumbersAreLabelledInTheStoredLanguage() {
        val expected = mapOf("en" to listOf("", "", "Possible risk", "Potential risk", "High risk"),
            "zh-hans" to listOf("", "", "可能有风险", "潜在风险", "高风险"),
            "zh-hant" to listOf("", "", "可能有風險", "潛在風險", "高風險"))
        for ((language, labels) in expected) {
            assertEquals(labels, page(loggedHost(language), 1, 10, "identify"))
        }
    }

    @Test
    fun contactNamesOnlyWithReadContacts() {
        val host = loggedHost()
        assertEquals(listOf("", "", "", "", ""), page(host, 1, 10, "customIdentify"))
        host.grant("contacts")
        assertEquals(listOf("", "", "Chan Tai Man", "", ""), page(host, 1, 10, "customIdentify"))
    }

    @Test
    fun emptyWhileTheFilterIsOff() {
        val host = loggedHost()
        host.core("updateCallFilterStatus", "false")
        assertEquals("resolve ", host.core("getCallLogList", "1 10"))
    }
}
