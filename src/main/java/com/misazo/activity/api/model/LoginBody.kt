package com.misazo.activity.api.model

/**
 * Sign-in by e-mail address or phone number and password.
 */
data class LoginBody(
    val username: String,
    val password: String
)
