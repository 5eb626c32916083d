/*
 * Callback the poster adapter calls with the element of a tapped cell.
 */
package com.misazo.activity.mobile.ui.adapter

import com.misazo.activity.api.model.MoviePosterElement

interface MBPosterGridAdapterDelete {
    fun onPosterClick(moviePosterElement: MoviePosterElement)
}
