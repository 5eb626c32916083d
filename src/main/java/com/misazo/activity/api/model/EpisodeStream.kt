/*
 * Pairs a required non-null id with nullable stream data and skippable segments.
 */
package com.misazo.activity.api.model

data class EpisodeStream(
    val id: Int,
    val streams: StreamData?,
    val skippable: List<StreamSkippable>?
)
