package com.misazo.activity.api.model

/**
 * Error detail the sign-in calls may return beside the message.
 */
data class AuthError(
    val code: String?,
    val message: String?
)
