package com.misazo.activity.api.model

/**
 * The products related to one.
 */
data class RelatedResponse(
    val data: List<ProductElement>?
)
