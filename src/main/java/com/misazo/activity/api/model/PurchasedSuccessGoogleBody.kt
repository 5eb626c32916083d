/*
 * Request body of four required strings identifying a Google purchase: order, package, product and
 * token.
 */
package com.misazo.activity.api.model

data class PurchasedSuccessGoogleBody(
    val order_id: String,
    val package_name: String,
    val product_id: String,
    val purchase_token: String
)
