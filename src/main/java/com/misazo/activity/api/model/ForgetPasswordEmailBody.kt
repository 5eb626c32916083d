package com.misazo.activity.api.model

/**
 * The e-mail address to send a reset link to.
 */
data class ForgetPasswordEmailBody(
    val email: String
)
