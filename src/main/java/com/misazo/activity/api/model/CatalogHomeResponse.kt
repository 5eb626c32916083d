package com.misazo.activity.api.model

/**
 * The catalogs home.
 */
data class CatalogHomeResponse(
    val data: List<CatalogHomeData>?
)
