package com.misazo.activity.api.model

/**
 * The popular search keywords.
 */
data class SearchPopularKeywordResponse(
    val data: List<KeywordElement>?
)
