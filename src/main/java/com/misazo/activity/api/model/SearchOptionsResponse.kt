package com.misazo.activity.api.model

/**
 * The search filters: kinds, genres and sort orders.
 */
data class SearchOptionsResponse(
    val kind: List<SearchOptionElement>?,
    val genre: List<SearchOptionElement>?,
    val sort: List<SearchOptionElement>?
)
