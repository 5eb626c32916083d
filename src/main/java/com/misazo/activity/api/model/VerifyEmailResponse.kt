package com.misazo.activity.api.model

/**
 * Tokens for the verified account.
 */
data class VerifyEmailResponse(
    val status: String?,
    val data: AuthData?
)
