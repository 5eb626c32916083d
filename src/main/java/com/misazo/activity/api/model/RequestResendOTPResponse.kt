package com.misazo.activity.api.model

/**
 * The reference of the OTP sent again.
 */
data class RequestResendOTPResponse(
    val ref: Int?,
    val message: String?
)
