/*
 * Pairs a nullable FavoriteElement with a nullable message string.
 */
package com.misazo.activity.api.model

data class FavoriteAddedResponse(
    val data: FavoriteElement?,
    val message: String?
)
