package com.misazo.activity.api.model

/**
 * One catalog entry of the catalogs home.
 */
data class CatalogHomeItem(
    val id: Int?,
    val name: String?,
    val key: String?,
    val image_url: String?
)
