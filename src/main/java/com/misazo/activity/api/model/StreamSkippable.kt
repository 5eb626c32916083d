package com.misazo.activity.api.model

/**
 * A part of a stream that can be skipped, such as an intro.
 */
data class StreamSkippable(
    val type: String?,
    val text: String?,
    val begin: Int?,
    val end: Int?
)
