package com.misazo.activity.api.model

/**
 * The reference of the reset OTP sent.
 */
data class ForgetPasswordTelNoResponse(
    val ref: Int?,
    val message: String?
)
