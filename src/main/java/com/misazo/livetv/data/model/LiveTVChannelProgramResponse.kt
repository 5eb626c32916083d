/*
 * Gson models for a channel's schedule: the response holds days, and each day holds programme
 * items; every field is nullable.
 */
package com.misazo.livetv.data.model

import com.google.gson.annotations.SerializedName

/** A channel's programmes, by day. */
data class LiveTVChannelProgramResponse(
    @SerializedName("data") val data: List<LiveTVChannelProgramData>?
)

data class LiveTVChannelProgramData(
    @SerializedName("date") val date: String?,
    @SerializedName("items") val items: List<LiveTVChannelProgramItem>?
)

/**
 * Begin and end times stay raw strings here, and isLive marks the programme on air.
 */
data class LiveTVChannelProgramItem(
    @SerializedName("title") val title: String?,
    @SerializedName("detail") val detail: String?,
    @SerializedName("begin_time") val beginTime: String?,
    @SerializedName("end_time") val endTime: String?,
    @SerializedName("is_live") val isLive: Boolean?
)
