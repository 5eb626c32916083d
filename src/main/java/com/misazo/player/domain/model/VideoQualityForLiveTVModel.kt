/*
 * Holds the currently selected format string and the list of option strings.
 */
package com.misazo.player.domain.model

data class VideoQualityForLiveTVModel(
    val selectedFormat: String,
    val options: List<String>
)
