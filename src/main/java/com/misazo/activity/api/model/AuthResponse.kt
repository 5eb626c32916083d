package com.misazo.activity.api.model

/**
 * Authentication reply wrapper in which every field, including the token data, is nullable.
 */
data class AuthResponse(
    val status: String?,
    val data: AuthData?,
    val message: String?,
    val error: AuthError?,
    val permanent_delete_at: String?
)
