package com.misazo.activity.api.model

/**
 * The navigation list of a title type.
 */
data class GenresResponse(
    val data: MutableList<GenresElement>?
)
