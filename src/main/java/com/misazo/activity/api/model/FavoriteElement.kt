package com.misazo.activity.api.model

/**
 * A favourite product of the account.
 */
data class FavoriteElement(
    val id: Int?,
    val product_id: Int?,
    val product: ProductElement?
)
