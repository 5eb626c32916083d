package com.misazo.activity.api.model

/**
 * The reset reference whose OTP is sent again.
 */
data class ResendForgetPasswordTelNoBody(
    val ref: Int
)
