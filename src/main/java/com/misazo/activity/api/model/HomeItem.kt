/*
 * Holds one entry listed in a home section, with optional product, subtitle element and media
 * links.
 */
package com.misazo.activity.api.model

/**
 * Every property is nullable, so callers must handle null for each; only kind is a var and can be
 * reassigned after construction.
 */
data class HomeItem(
    val id: Int?,
    val title: String?,
    val image_url: String?,
    val link: String?,
    val product: HomeProduct?,
    val second: Int?,
    val duration: Int?,
    val updated: String?,
    val sub: SubElement?,
    val description: String?,
    val year: Int?,
    val poster: String?,
    val banner: String?,
    val url: String?,
    var kind: String?,
    val promo: String?,
    val latest_ep: Int?,
    val slug: String?
)
