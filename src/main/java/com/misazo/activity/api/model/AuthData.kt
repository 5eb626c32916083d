package com.misazo.activity.api.model

/**
 * Token set from authentication; only member_id is declared nullable.
 */
data class AuthData(
    val access_token: String,
    val refresh_token: String,
    val expires_in: Long,
    val token_type: String,
    val member_id: Int?
)
