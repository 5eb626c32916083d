package com.misazo.activity.api.model

/**
 * The filter a section's "more" link opens: a title type with a genre or origin, or a catalog key.
 */
data class CatalogHomeParamsElement(
    val type: String?,
    val genre: String?,
    val origin: String?,
    val key: String?
)
