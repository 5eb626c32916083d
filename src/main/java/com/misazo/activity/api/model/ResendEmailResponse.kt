package com.misazo.activity.api.model

/**
 * Result of sending the verification e-mail again.
 */
data class ResendEmailResponse(
    val ref: Int?,
    val message: String?
)
