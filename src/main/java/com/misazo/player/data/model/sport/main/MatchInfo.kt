/*
 * Describes one match: home and away teams as nested TeamInfo, their scores, live and postponement
 * flags, status, dates and thumbnail. The competition appears twice, as a plain string and as a
 * nested CompetitionInfo, and either can be null on its own.
 */
package com.misazo.player.data.model.sport.main

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

/**
 * Dates and times stay raw strings, unparsed here; scores and flags are nullable, so a null score
 * differs from zero and a null isLive from false.
 */
@Serializable
data class MatchInfo(
    @SerializedName("away_score") val awayScore: Int?,
    @SerializedName("away_team") val awayTeam: TeamInfo?,
    @SerializedName("competition") val competition: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("home_score") val homeScore: Int?,
    @SerializedName("home_team") val homeTeam: TeamInfo?,
    @SerializedName("id") val id: Int?,
    @SerializedName("is_live") val isLive: Boolean?,
    @SerializedName("is_postponed") val isPostponed: Boolean?,
    @SerializedName("live_end_time") val liveEndTime: String?,
    @SerializedName("live_start_time") val liveStartTime: String?,
    @SerializedName("match_date") val matchDate: String?,
    @SerializedName("match_status") val matchStatus: String?,
    @SerializedName("postponed_date") val postponedDate: String?,
    @SerializedName("postponed_reason_display") val postponedReasonDisplay: String?,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("competition_info") val competitionInfo: CompetitionInfo?
)
