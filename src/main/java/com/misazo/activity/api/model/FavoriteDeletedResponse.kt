package com.misazo.activity.api.model

/**
 * Result of removing a favourite.
 */
data class FavoriteDeletedResponse(
    val data: FavoriteElement?,
    val message: String?
)
