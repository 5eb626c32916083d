package com.misazo.activity.api.model

/**
 * The sign-up reference whose OTP is sent again.
 */
data class RequestResendOTPBody(
    val ref: Int
)
