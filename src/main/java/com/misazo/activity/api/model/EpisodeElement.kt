/*
 * Describes one episode, and only streams and availability are var, so they can be reassigned
 * after construction.
 */
package com.misazo.activity.api.model

data class EpisodeElement(
    val id: Int?,
    val title: String?,
    val duration: Int?,
    val episode: Int?,
    val thumbnail: String?,
    val progress: ProgressElement?,
    var streams: StreamData?,
    var availability: AvailabilityElement?,
    val has_th_audio: Boolean?,
    val has_original_audio: Boolean?,
    val fasttrack: FastTrackElement? = null,
    val watch_tier_allowed: Boolean? = null
)
