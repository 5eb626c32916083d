/*
 * Holds one live match as read from a JSON response: scores, teams, competition, stream links and
 * time fields. Every property is nullable, so Gson leaves keys missing from the payload as null.
 */
package com.misazo.player.data.model.sport.matchlive.stream

import com.misazo.player.data.model.Streams
import com.misazo.player.data.model.sport.main.CompetitionInfo
import com.misazo.player.data.model.sport.main.TeamInfo
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class MatchLiveStreamData(
    @SerializedName("away_score") val awayScore: Int?,
    @SerializedName("away_team") val awayTeam: TeamInfo?,
    @SerializedName("competition") val competition: String?,
    @SerializedName("competition_info") val competitionInfo: CompetitionInfo?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("home_score") val homeScore: Int?,
    @SerializedName("home_team") val homeTeam: TeamInfo?,
    @SerializedName("id") val id: Int?,
    @SerializedName("live_end_time") val liveEndTime: String?,
    @SerializedName("live_start_time") val liveStartTime: String?,
    @SerializedName("match_date") val matchDate: String?,
    @SerializedName("match_status") val matchStatus: String?,
    @SerializedName("streams") val streams: Streams?,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?
)
