/*
 * Two constants, MovieMode and SerieMode, selecting between the player's operating modes.
 */
package com.misazo.activity.tv.ui

enum class TVPlayerActivityMode {
    MovieMode,
    SerieMode
}
