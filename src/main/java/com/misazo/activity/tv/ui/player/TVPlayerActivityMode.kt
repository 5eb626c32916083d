/*
 * Selects whether the TV player handles a movie or a series.
 */
package com.misazo.activity.tv.ui.player

enum class TVPlayerActivityMode {
    MovieMode,
    SerieMode
}
