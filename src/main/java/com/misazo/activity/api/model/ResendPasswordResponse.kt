package com.misazo.activity.api.model

/**
 * The password that confirms an account deletion.
 */
data class ResendPasswordResponse(
    val password: String
)
