package com.cloud.whoscall.services

import android.telecom.Call

/**
 * Calls with no handle yield the literal "BLOCKED" instead of a number.
 */
val Call.Details.phoneNumber: String
    get() = handle?.schemeSpecificPart ?: "BLOCKED"
