package com.misazo.activity.api.model

/**
 * Result of setting a reminder.
 */
data class RemindAddedResponse(
    val status: String?,
    val message: String?
)
