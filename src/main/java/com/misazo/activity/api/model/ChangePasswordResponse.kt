package com.misazo.activity.api.model

/**
 * Result of a password change.
 */
data class ChangePasswordResponse(
    val status: String?,
    val message: String?
)
