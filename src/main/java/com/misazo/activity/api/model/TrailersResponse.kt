package com.misazo.activity.api.model

/**
 * The trailers of a product.
 */
data class TrailersResponse(
    val data: List<TrailerElement>?
)
