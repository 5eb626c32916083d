package com.misazo.activity.api.model

/**
 * A typed home-catalog section whose item list may be null.
 */
data class CatalogHomeData(
    val type: String,
    val items: List<CatalogHomeItem>?
)
