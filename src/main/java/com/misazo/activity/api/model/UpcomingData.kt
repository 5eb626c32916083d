package com.misazo.activity.api.model

/**
 * A product coming soon, and whether the account asked to be reminded.
 */
data class UpcomingData(
    val id: Int?,
    val title: String?,
    val description: String?,
    val kind: String?,
    val year: Int?,
    val rate: String?,
    val updated: String?,
    val poster: String?,
    val banner: String?,
    val promo: String?,
    val url: String?,
    val duration: Int?,
    val num_episodes: Int?,
    val trailer: TrailerElement?,
    var has_reminder: String?,
    val start_at: String?
)
