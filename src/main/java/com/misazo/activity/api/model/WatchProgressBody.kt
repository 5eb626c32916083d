package com.misazo.activity.api.model

/**
 * Request model for reporting watch progress to the backend.
 */
data class WatchProgressBody(
    val pos: Int,
    val len: Int
)
