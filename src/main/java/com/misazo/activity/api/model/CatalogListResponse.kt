package com.misazo.activity.api.model

/**
 * The products of one catalog.
 */
data class CatalogListResponse(
    val data: List<ProductElement>?
)
