package com.misazo.activity.api.model

/**
 * The phone number to send a reset OTP to.
 */
data class ForgetPasswordTelNoBody(
    val telno: String
)
