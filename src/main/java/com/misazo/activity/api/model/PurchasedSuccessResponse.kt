/*
 * Response carrying nothing but an optional message string.
 */
package com.misazo.activity.api.model

data class PurchasedSuccessResponse(
    val message: String?
)
