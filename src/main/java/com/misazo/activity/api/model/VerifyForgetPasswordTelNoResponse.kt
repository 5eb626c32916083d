package com.misazo.activity.api.model

/**
 * Tokens given once the reset OTP is verified.
 */
data class VerifyForgetPasswordTelNoResponse(
    val status: String?,
    val message: String?,
    val data: AuthData?
)
