package com.cloud.whoscall

import com.cloud.whoscall.example.Host
import org.robolectric.RuntimeEnvironment
import unnamed.HashUtils

val ALL_GRANTS = listOf("role", "phone", "calllog", "overlay")

fun hash(number: String): String = HashUtils.phoneStringToHashString(number)

/** A list entry as the JS app sends it: hashed phone and country code. */
fun entry(number: String, source: String, countryCode: String = "852") =
    """{"phone":"${hash(number)}","source":"$source","area_code":"${hash(countryCode)}"}"""

/** The app started by the JS side: the given grants, initCallFilter(language), the filter switched on. */
fun startedHost(language: String = "en", grants: List<String> = ALL_GRANTS): Host {
    val host = Host(RuntimeEnvironment.getApplication())
    grants.forEach(host::grant)
    host.js("CallFilterCore", "initCallFilter", """{"language":"$language"}""")
    host.js("CallFilterCore", "updateCallFilterStatus", "true")
    return host
}

fun Host.core(method: String, args: String = "") = js("CallFilterCore", method, args)
