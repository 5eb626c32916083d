/*
 * Wraps one product, which is nullable and must be checked before use.
 */
package com.misazo.activity.api.model

data class ProductResponse(
    val data: ProductElement?
)
