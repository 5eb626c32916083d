/*
 * Wraps one optional default variant under the JSON key default.
 */
package com.misazo.player.data.model

import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
data class StreamsData(
    @SerializedName("default") val default: DefaultStreamData?
)
