package com.misazo.activity.api.model

/**
 * A trailer of a product and its stream links.
 */
data class TrailerElement(
    val id: Int?,
    val title: String?,
    val streams: StreamData?
)
