/*
 * Wraps search results as a nullable list of ProductElement items under data.
 */
package com.misazo.activity.api.model

data class SearchResultResponse(
    val data: List<ProductElement>?
)
