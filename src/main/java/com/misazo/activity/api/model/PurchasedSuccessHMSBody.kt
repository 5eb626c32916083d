/*
 * Request body with two required strings: an HMS subscription id and purchase token.
 */
package com.misazo.activity.api.model

data class PurchasedSuccessHMSBody(
    val subscription_id: String,
    val purchase_token: String
)
