package com.misazo.activity.api.model

/**
 * Response model when updating watch progress.
 */
data class WatchProgressUpdateResponse(
    val message: String,
    val status: String
)
