/*
 * Wraps a nullable VerifyPrePurchaseData payload together with an optional message string.
 */
package com.misazo.activity.api.model

data class VerifyPrePurchaseResponse(
    val data: VerifyPrePurchaseData?,
    val message: String?
)
