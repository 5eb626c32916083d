package com.misazo.activity.api.model

/**
 * One search filter value: a kind, genre or sort order.
 */
data class SearchOptionElement(
    val key: String?,
    val name: String?,
    val value: String?
)
