/*
 * Wraps a live match in a response envelope, with the match under "data" and upsell details under
 * "extra".
 */
package com.misazo.player.data.model.sport.matchlive.stream

import com.misazo.player.data.model.sport.main.UpsellExtraModel
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class MatchLiveStreamResponse(
    @SerializedName("data") val data: MatchLiveStreamData?,
    @SerializedName("extra") @Contextual val extra: UpsellExtraModel?
)
