package com.misazo.activity.api.model

/**
 * An event to track for a sport item.
 */
data class TrackList(
    val event: String?,
    val params: Map<String, String>?
)
