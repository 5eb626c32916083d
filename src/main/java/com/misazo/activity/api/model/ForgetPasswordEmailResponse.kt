package com.misazo.activity.api.model

/**
 * Result of a reset by e-mail.
 */
data class ForgetPasswordEmailResponse(
    val status: String?,
    val message: String?
)
