/*
 * Joins a kind string with the stream groups and the episode list; all three are nullable.
 */
package com.misazo.activity.api.model

data class StreamMeta(
    val kind: String?,
    val streams: StreamData?,
    val episodes: List<EpisodeStream>?,
)
