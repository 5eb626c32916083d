/*
 * Wraps a nullable list of products, so a null list differs from an empty one.
 */
package com.misazo.activity.api.model

data class ProductListByGenreResponse(
    val data: List<ProductElement>?
)
