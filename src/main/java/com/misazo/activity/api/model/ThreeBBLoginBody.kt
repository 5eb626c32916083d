package com.misazo.activity.api.model

/**
 * The partner token to sign in with.
 */
data class ThreeBBLoginBody(
    val token: String
)
