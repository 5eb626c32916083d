/*
 * Describes one sport competition; every field may be null, and start_play and end_play stay
 * unparsed strings.
 */
package com.misazo.activity.api.model

data class SportCompetitionElement (
    val id: Int?,
    val title: String?,
    val description: String?,
    val details: String?,
    val tag_id: String?,
    val sport: String?,
    val large_banner: String?,
    val small_banner: String?,
    val start_play: String?,
    val end_play: String?
)
