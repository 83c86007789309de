package com.cloud.whoscall.models

/**
 * One row of the phone's call log as getCallLogList returns it, with the risk label of an
 * identified number (identify) and the contact name (customIdentify).
 */
data class CallLogItem(
    val id: Int,
    val type: Int,
    val date: String,
    val phoneNumber: String,
    val duration: String,
    val geocodedLocation: String,
    val identify: String,
    val customIdentify: String
)
