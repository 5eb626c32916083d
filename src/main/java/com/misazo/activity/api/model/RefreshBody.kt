package com.misazo.activity.api.model

/**
 * The refresh token to exchange for new tokens.
 */
data class RefreshBody(
    val refresh_token: String
)
