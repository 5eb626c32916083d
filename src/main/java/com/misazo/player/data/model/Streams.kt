/*
 * Groups the DASH and HLS stream variants with an init token and track data. Any of the four can
 * be null, so callers must check whichever format arrived.
 */
package com.misazo.player.data.model

import com.misazo.player.data.model.sport.main.SportMediaTrackData
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class Streams(
    @SerializedName("dash") val dash: StreamsData?,
    @SerializedName("hls") val hls: StreamsData?,
    @SerializedName("init_token") val initToken: String?,
    @SerializedName("track_data") val trackData: SportMediaTrackData?
)
