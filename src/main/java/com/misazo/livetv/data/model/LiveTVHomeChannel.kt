package com.misazo.livetv.data.model

import com.google.gson.annotations.SerializedName
import com.misazo.player.data.model.Streams

/** A live channel; streams come with it for channels without DRM. */
data class LiveTVHomeChannel(
    @SerializedName("id") val id: Int,
    @SerializedName("title") val title: String?,
    @SerializedName("image_url") val imageUrl: String?,
    @SerializedName("description") val description: String?,
    @SerializedName("watch_tier_allowed") val watchTierAllowed: Boolean?,
    @SerializedName("display_logo") val displayLogo: Boolean?,
    @SerializedName("drm_enabled") val drmEnabled: Boolean?,
    @SerializedName("streams") val streams: Streams?
)
