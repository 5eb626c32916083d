package com.misazo.activity.api.model

/**
 * The search filters: kinds, genres and sort orders.
 */
data class SearchOptionsResponse(
    val data: List<SearchOptionElement>?
)
