package com.misazo.activity.api.model

/**
 * The account's favourites.
 */
data class FavoritesListResponse(
    val data: List<FavoriteElement>?
)
