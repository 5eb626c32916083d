package com.misazo.activity.api.model

/**
 * A team of a sport item.
 */
data class TeamElement(
    val id: Int?,
    val name: String?,
    val logo: String?
)
