/*
 * Models a movie entry whose core fields are non-null, and can also be built from a
 * ProductElement.
 */
package com.misazo.activity.api.model

data class MovieElement (
    val id: Int,
    val name: String,
    val name_en: String,
    val type: String,
    val description: String,
    val description_en: String,
    val poster_url: String,
    val banner_url: String,
    val promo_url: String,
    val year: Int,
    val started_at: String,
    val episodes_count: Int,
    val ranking: Int,
    val latest_ep: Int?
) {
    /**
     * Throws NullPointerException if id, title, kind, description, poster, banner, year or updated
     * is null. Poster fills both poster_url and promo_url, title and description also fill the
     * English fields, and the three counters are set to 0.
     */
    constructor(productElement: ProductElement) : this(
        id = productElement.id!!,
        name = productElement.title!!,
        name_en = productElement.title,
        type = productElement.kind!!,
        description = productElement.description!!,
        description_en = productElement.description,
        poster_url = productElement.poster!!,
        banner_url = productElement.banner!!,
        promo_url = productElement.poster!!,
        year = productElement.year!!,
        started_at = productElement.updated!!,
        episodes_count = 0,
        ranking = 0,
        latest_ep = 0
    )
}
