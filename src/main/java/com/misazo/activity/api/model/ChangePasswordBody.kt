package com.misazo.activity.api.model

/**
 * A new password and its confirmation.
 */
data class ChangePasswordBody(
    val password: String,
    val password_confirmation: String
)
