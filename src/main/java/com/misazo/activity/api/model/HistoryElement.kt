package com.misazo.activity.api.model

/**
 * A product the account watched, with where it stopped.
 */
data class HistoryElement(
    val id: Int?,
    val product_id: Int?,
    val episode_id: Int?,
    val position: Int?,
    val length: Int?,
    val product: ProductElement?
)
