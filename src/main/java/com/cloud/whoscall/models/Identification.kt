package com.cloud.whoscall.models

/**
 * One entry of the block, identification or white list, as the JS app sends it. Block and
 * identification entries hold the hashed phone and hashed country code; white-list entries hold
 * the plain number.
 */
data class Identification(
    val phone: String,
    val source: String,
    val area_code: String
)
