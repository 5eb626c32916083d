package com.misazo.activity.api.model

/**
 * Result of removing a reminder.
 */
data class RemindDeletedResponse(
    val status: String?,
    val message: String?
)
