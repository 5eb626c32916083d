package com.misazo.activity.api.model

/**
 * A search filter (label, field and its options) or one of its options (key, value, and whether it is the default).
 */
data class SearchOptionElement(
    val label: String?,
    val field: String?,
    val options: List<SearchOptionElement>?,
    val key: String?,
    val value: String?,
    val default: Boolean?
)
