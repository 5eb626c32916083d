/*
 * The default format is "auto", with height, width and bitrate all Int.MAX_VALUE.
 */
package com.misazo.player.domain.model

data class VideoFormat(
    val name: String = "auto",
    val height: Int = Int.MAX_VALUE,
    val width: Int = Int.MAX_VALUE,
    val bitrate: Int = Int.MAX_VALUE
)
