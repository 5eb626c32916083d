/*
 * Wraps a nullable list of search listing entries under data.
 */
package com.misazo.activity.api.model

data class SearchProductListResponse(
    val data: List<SearchProductListData>?
)
