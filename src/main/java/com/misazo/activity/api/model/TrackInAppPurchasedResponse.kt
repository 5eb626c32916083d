package com.misazo.activity.api.model

/**
 * Result of tracking an in-app purchase.
 */
data class TrackInAppPurchasedResponse(
    val status: String?,
    val message: String?
)
