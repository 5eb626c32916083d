package com.misazo.sport.data.model.vod

import com.google.gson.annotations.SerializedName
import com.misazo.player.data.model.sport.main.MatchInfo

/** A sport video of the video list. */
data class VODData(
    @SerializedName("id") val id: Int?,
    @SerializedName("title") val title: String?,
    @SerializedName("thumbnail_url") val thumbnailUrl: String?,
    @SerializedName("category_display") val categoryDisplay: String?,
    @SerializedName("duration") val duration: Int?,
    @SerializedName("created_at") val createdAt: String?,
    @SerializedName("watch_tier_allowed") val watchTierAllowed: Boolean?,
    @SerializedName("match") val match: MatchInfo?
)
