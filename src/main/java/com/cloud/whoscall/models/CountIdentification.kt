package com.cloud.whoscall.models

/**
 * One screened call that was counted: the caller's source, the counter ("1" SPM overlay, "2" JEM
 * overlay, "3" SEM overlay, "4" blocked) and the time in seconds since the epoch.
 */
data class CountIdentification(
    val source: String,
    val counter: String,
    val timestamp: Long
)
