package com.misazo.activity.api.model

/**
 * A genre, origin, tag or category of the navigation list; more tells which list it opens.
 */
data class GenresElement(
    val id: Int,
    val name: String,
    val slug: String?,
    val more: MoreDetail?
)
