package com.misazo.activity.api.model

/**
 * A subtitle track of a stream.
 */
data class SubtitleElement(
    val language: String?,
    val url: String?
)
