/*
 * Holds the result of a pre-purchase check; every field is nullable, so callers must handle
 * missing values.
 */
package com.misazo.activity.api.model

data class VerifyPrePurchaseData(
    val allow: Boolean?,
    val reason: String?,
    val mode: String?,
    val buying_sku: String?,
    val current_sku: String?,
    val current_purchase_token: String?
)
