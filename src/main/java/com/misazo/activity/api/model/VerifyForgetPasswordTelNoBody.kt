package com.misazo.activity.api.model

/**
 * The reset reference, its OTP and the new password.
 */
data class VerifyForgetPasswordTelNoBody(
    val ref: Int,
    val code: String,
    val password: String
)
