package com.misazo.activity.api.model

/**
 * An in-app purchase to track.
 */
data class TrackInAppPurchasedBody(
    val order_id: String,
    val sku: String
)
