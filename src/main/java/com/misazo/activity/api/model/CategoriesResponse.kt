package com.misazo.activity.api.model

/**
 * The category list.
 */
data class CategoriesResponse(
    val data: List<GenresElement>?
)
