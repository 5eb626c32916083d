/*
 * Describes one video-on-demand playback item parsed from JSON: its id, title, category and
 * content type, creation time, duration and thumbnail, plus nested match, team and stream details.
 */
package com.misazo.player.data.model.sport.playback

import com.misazo.player.data.model.Streams
import com.misazo.player.data.model.sport.main.MatchInfo
import com.misazo.player.data.model.sport.main.TeamInfo
import com.google.gson.annotations.SerializedName
import kotlinx.serialization.Serializable

@Serializable
data class VODPlaybackData(
    @SerializedName("category_display") val categoryDisplay: String?,
    @SerializedName("content_type") val contentType: String?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("id") val id: Int?,
    @SerializedName("match") val match: MatchInfo?,
    @SerializedName("streams") val streams: Streams?,
    @SerializedName("team") val team: TeamInfo?,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("title") val title: String?
)
