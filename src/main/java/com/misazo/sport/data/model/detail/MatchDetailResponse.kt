/*
 * Gson models of one match's detail response, in which the match itself sits under the data key.
 */
package com.misazo.sport.data.model.detail

import com.google.gson.annotations.SerializedName
import com.misazo.player.data.model.sport.main.CompetitionInfo
import com.misazo.player.data.model.sport.main.TeamInfo
import com.misazo.ui.model.sport.Event2TrackDataModel

/** One match: its teams, date and status (upcoming, live, completed, postponed, suspended, cancelled). */
data class MatchDetailResponse(
    @SerializedName("data") val data: MatchDetailData?
)

/**
 * Every field is nullable because Gson leaves absent keys as null, and GetMatchDetailUseCaseImpl
 * supplies the fallbacks, such as the requested id when id is missing.
 */
data class MatchDetailData(
    @SerializedName("id") val id: Int?,
    @SerializedName("home_team") val homeTeam: TeamInfo?,
    @SerializedName("away_team") val awayTeam: TeamInfo?,
    @SerializedName("match_date") val matchDate: String?,
    @SerializedName("match_status") val matchStatus: String?,
    @SerializedName("competition_info") val competitionInfo: CompetitionInfo?,
    @SerializedName("track") val track: List<Event2TrackDataModel>?
)
