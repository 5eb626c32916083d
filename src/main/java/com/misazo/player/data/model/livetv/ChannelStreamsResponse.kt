/*
 * Top-level channel streams reply whose nullable data field carries the Streams.
 */
package com.misazo.player.data.model.livetv

import com.misazo.player.data.model.Streams
import com.google.gson.annotations.SerializedName

data class ChannelStreamsResponse(
    @SerializedName("data") val data: Streams?
)
