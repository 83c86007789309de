package com.cloud.whoscall

import com.cloud.whoscall.models.Identification
import org.json.JSONException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.InvocationTargetException

@RunWith(RobolectricTestRunner::class)
class ListsTest {
    private val prefs get() = ScreeningPreferences(RuntimeEnvironment.getApplication())
    private fun item(number: String, source: String, code: String = "852") = Identification(hash(number), source, hash(code))

    @Test
    fun insertKeepsOneEntryPerPhoneAndCodePreferringScam() {
        val host = startedHost()
        host.core("insertCallFilterList", """{"Block":[${entry("91234567", "junkcall")}],"Identification":[${entry("91234567", "junkcall")}]}""")
        assertEquals("resolve success", host.core("insertCallFilterList",
            """{"Block":[${entry("91234567", "scam")},${entry("91234567", "scam", "1")}],"Identification":[${entry("91234567", "junkcall")},${entry("61234567", "scam")}]}"""))
        assertEquals(listOf(item("91234567", "scam"), item("91234567", "scam", "1")), prefs.callerBlackLst)
        assertEquals(listOf(item("91234567", "junkcall"), item("61234567", "scam")), prefs.callerIdentificationLst)
    }

    @Test
    fun deleteRemovesOnlyExactMatchesAndUpdateReplaces() {
        val host = startedHost()
        host.core("insertCallFilterList", """{"Block":[${entry("91234567", "scam")},${entry("61234567", "scam")}],"Identification":[${entry("91234567", "scam")}]}""")
        host.core("deleteCallFilterList", """{"Block":[${entry("91234567", "junkcall")},${entry("61234567", "scam")}],"Identification":[${entry("91234567", "scam", "1")}]}""")
        assertEquals(listOf(item("91234567", "scam")), prefs.callerBlackLst)
        assertEquals(listOf(item("91234567", "scam")), prefs.callerIdentificationLst)

        host.core("updateCallFilterList", """{"Block":[],"Identification":[{"phone":"a","source":"scam","area_code":null},{"phone":"b","source":"junkcall"}]}""")
        assertEquals(emptyList<Identification>(), prefs.callerBlackLst)
        assertEquals(listOf(Identification("a", "scam", ""), Identification("b", "junkcall", "")), prefs.callerIdentificationLst)
        host.core("updateCallFilterList", "")
        assertEquals(emptyList<Identification>(), prefs.callerIdentificationLst)

        host.core("insertCallFilterList", """{"Block":[${entry("91234567", "scam")}],"Identification":[${entry("91234567", "scam")}]}""")
        host.core("deleteAllCallFilterList")
        assertEquals(emptyList<Identification>(), prefs.callerBlackLst + prefs.callerIdentificationLst)
    }

    private fun assertJsonError(call: () -> Unit) {
        val thrown = assertThrows(InvocationTargetException::class.java, call)
        assertTrue(thrown.targetException is JSONException)
    }

    @Test
    fun missingArraysThrowBeforeAnythingIsStored() {
        val host = startedHost()
        for (method in listOf("insertCallFilterList", "deleteCallFilterList", "updateCallFilterList")) {
            assertJsonError { host.core(method, """{"Block":[${entry("91234567", "scam")}]}""") }
            assertJsonError { host.core(method, """{"Identification":[]}""") }
        }
        for (method in listOf("insertWhiteList", "deleteWhiteList", "updateWhiteList")) {
            assertJsonError { host.core(method, """{"Block":[]}""") }
        }
        assertEquals(emptyList<Identification>(), prefs.callerBlackLst + prefs.callerIdentificationLst + prefs.callerWhiteList)
    }

    @Test
    fun whiteListKeepsTheFirstOfEachPhoneAndCode() {
        val host = startedHost()
        host.core("insertWhiteList", """{"White":[{"phone":"+85251234567","source":"user","area_code":"852"},{"phone":"+85251234567","source":"scam","area_code":"852"}]}""")
        host.core("insertWhiteList", """{"White":[{"phone":"+85251234567","source":"other","area_code":"852"},{"phone":"123","source":"user"}]}""")
        assertEquals("""resolve [{"phone":"+85251234567","source":"user","area_code":"852"},{"phone":"123","source":"user","area_code":""}]""",
            host.core("getWhiteList"))
        host.core("deleteWhiteList", """{"White":[{"phone":"123","source":"other","area_code":""},{"phone":"+85251234567","source":"user","area_code":"852"}]}""")
        assertEquals("""resolve [{"phone":"123","source":"user","area_code":""}]""", host.core("getWhiteList"))
        host.core("updateWhiteList", """{"White":[{"phone":"456","source":"user","area_code":"1"}]}""")
        assertEquals("""resolve [{"phone":"456","source":"user","area_code":"1"}]""", host.core("getWhiteList"))
        host.core("deleteAllWhiteList")
        assertEquals("resolve []", host.core("getWhiteList"))
    }
}
