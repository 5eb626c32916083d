package com.misazo.activity.api.model

/**
 * One actor entry with name, slug and photo URL, each nullable.
 */
data class ActorsElement(
    val name: String?,
    val slug: String?,
    val photo_url: String?
)
