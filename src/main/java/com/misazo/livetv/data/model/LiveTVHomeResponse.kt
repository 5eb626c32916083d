/*
 * Gson models for the live-TV home, where a data object wraps the channel list.
 */
package com.misazo.livetv.data.model

import com.google.gson.annotations.SerializedName

/** The live-TV home: its channels. */
data class LiveTVHomeResponse(
    @SerializedName("data") val data: LiveTVHomeData
)

data class LiveTVHomeData(
    @SerializedName("channels") val channels: List<LiveTVHomeChannel>
)
