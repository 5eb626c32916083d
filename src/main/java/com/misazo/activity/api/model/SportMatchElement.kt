package com.misazo.activity.api.model

/**
 * The match a sport item belongs to.
 */
data class SportMatchElement(
    val id: Int?,
    val title: String?,
    val start: String?,
    val status: String?
)
