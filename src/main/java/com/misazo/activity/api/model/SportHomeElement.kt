/*
 * Holds one element of a sport home listing as an immutable data class, covering a match with its
 * teams, scores, times, competition, stream and media links, plus product items and a team.
 */
package com.misazo.activity.api.model

/**
 * Every property except track is nullable, so readers must null-check them; track is a non-null
 * list, and the generated equals, hashCode and copy use all properties.
 */
data class SportHomeElement(
    val id: Int?,
    val start: String?,
    val end: String?,
    val stream_url: String?,
    val description: String?,
    val home_team: SportHomeTeamElement?,
    val away_team: SportHomeTeamElement?,
    val competition: SportCompetitionElement?,
    val sport: String?,
    val title: String?,
    val type: String?,
    val items: List<ProductElement>?,
    val name: String?,
    val season: String?,
    val sport_type: String?,
    val logo: String?,
    val logo_square: String?,
    val slug: String?,
    val content_type: String?,
    val match_date: String?,
    val home_score: Int?,
    val away_score: Int?,
    val match_status: String?,
    val live_start_time: String?,
    val live_end_time: String?,
    val thumbnail_url: String?,
    val competition_info: SportCompetitionElement?,
    val created_at: String?,
    val match: SportMatchElement?,
    val team: TeamElement?,
    val category_display: String?,
    val duration: Int?,
    val track: List<TrackList>,
)
