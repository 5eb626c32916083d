package com.misazo.activity.api.model

/**
 * A window from start to end strings with a boolean status.
 */
data class AvailabilityElement(
    val start: String,
    val end: String,
    val status: Boolean
)
