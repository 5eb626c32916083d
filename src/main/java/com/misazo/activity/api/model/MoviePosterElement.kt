/*
 * Carries one movie poster's image URL, movie ID, optional progress and latest episode number.
 */
package com.misazo.activity.api.model

data class MoviePosterElement(
    var posterUrl: String,
    var movieID: Int,
    var progress: ProgressElement?,
    var latest_ep: Int
)
