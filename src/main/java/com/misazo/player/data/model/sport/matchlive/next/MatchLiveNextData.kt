/*
 * Holds one entry of a paged list of upcoming or live matches, read from snake_case JSON keys
 * through Gson's SerializedName and also marked for kotlinx serialization. Every field is
 * nullable, so callers must handle null for any value. getContentType is the only logic here: it
 * turns the raw status string into a content-type label.
 */
package com.misazo.player.data.model.sport.matchlive.next

import com.misazo.player.data.model.sport.main.CompetitionInfo
import com.misazo.player.data.model.sport.main.TeamInfo
import com.misazo.ui.model.sport.MatchContentType
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

/**
 * Scores are plain Ints, while the dates and live start and end times stay raw strings; nothing
 * here parses or formats them.
 */
@Serializable
data class MatchLiveNextData(
    @SerializedName("away_score")
    val awayScore: Int?,
    @SerializedName("away_team")
    val awayTeam: TeamInfo?,
    @SerializedName("competition")
    val competition: String?,
    @SerializedName("competition_info")
    val competitionInfo: CompetitionInfo?,
    @SerializedName("created_at")
    val createdAt: String?,
    @SerializedName("home_score")
    val homeScore: Int?,
    @SerializedName("home_team")
    val homeTeam: TeamInfo?,
    @SerializedName("id")
    val id: Int?,
    @SerializedName("live_end_time")
    val liveEndTime: String?,
    @SerializedName("live_start_time")
    val liveStartTime: String?,
    @SerializedName("match_date")
    val matchDate: String?,
    @SerializedName("match_status")
    val matchStatus: String?,
    @SerializedName("thumbnail_url")
    val thumbnailUrl: String?
) {
    /**
     * สถานะเป็น live -> LIVE
     * สถานะอื่น -> UPCOMING
     */
    fun getContentType(): String {
        // The match is exact and case-sensitive, so "LIVE", an unknown status or a null
        // matchStatus all yield UPCOMING; the result is the enum's nameValue string.
        return when (matchStatus) {
            "live" -> MatchContentType.LIVE.nameValue
            else -> MatchContentType.UPCOMING.nameValue
        }
    }
}
