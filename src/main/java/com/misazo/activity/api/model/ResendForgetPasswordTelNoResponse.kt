package com.misazo.activity.api.model

/**
 * The reference of the reset OTP sent again.
 */
data class ResendForgetPasswordTelNoResponse(
    val ref: Int?,
    val message: String?
)
