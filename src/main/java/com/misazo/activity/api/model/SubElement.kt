package com.misazo.activity.api.model

/**
 * The sub-title line of a home item.
 */
data class SubElement(
    val id: Int?,
    val title: String?
)
