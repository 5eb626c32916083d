/*
 * Describes one stream entry; every field, including the audio and subtitle lists, may be null.
 */
package com.misazo.activity.api.model

data class StreamElement(
    val link: String?,
    val server: String?,
    val token: String?,
    val bitrate: String?,
    val audios: List<String>?,
    val subtitles: List<SubtitleElement>?,
    val drm_url: String?,
)
